/*
 * Shows the leftover files found after an app removal. It reads the scanned rules passed in its
 * intent and exits early when they are missing, empty or unreadable. Otherwise it hosts a
 * ScanFragment seeded with them under a fixed gray status bar.
 */
package kh.android.dir.uninstall;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.jaeger.library.StatusBarUtil;
import com.taotao.cleaner.R;

import com.elvishew.xlog.Logger;
import com.elvishew.xlog.XLog;

import java.util.ArrayList;

import kh.android.dir.clean.ScanFragment;
import kh.android.dir.rules.ScannedRule;
import kh.android.dir.theme.ThemeActivity;

public class UninstallCleanActivity extends ThemeActivity {
    private final Logger logger = XLog.tag("UninstallCleanActivity").build();

    /**
     * Extra key for the ArrayList of ScannedRule. UninstallCleanService fills it when it builds
     * the result notification.
     */
    public static final String EXTRA_LIST = UninstallCleanActivity.class.getName() + ".EXTRA_LIST";

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSupportActionBar((Toolbar) null);

        ArrayList<ScannedRule> list;
        try {
            list = getIntent().getParcelableArrayListExtra(EXTRA_LIST);
            if (list == null) {
                logger.e("list is null");
                // Each early exit finishes before setContentView, so nothing is shown.
                finish();
                return;
            } else if(list.size() == 0) {
                logger.e("list is empty");
                finish();
                return;
            }
            logger.i("Pre List:" + list);
        }catch (Exception e) {
            logger.e("Init", e);
            finish();
            return;
        }

        setContentView(R.layout.frame);

        StatusBarUtil.setTransparent(this);

        int color = Color.parseColor("#5C5C5C");
        // The same gray becomes the fragment's default color, which keeps the status bar and
        // fragment matched.
        StatusBarUtil.setColor(this, color);

        // On recreation the fragment manager restores the existing fragment. Adding it only on
        // first creation avoids a second copy in the frame.
        if (savedInstanceState == null) {
            final ScanFragment fragment = ScanFragment.newInstance(list);
            fragment.setDefaultColor(color);
            fragment.setActionBarPadding(false);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.frame, fragment);
            transaction.commit();
        }
    }
}
