// The plainest rule screen: the title, folder, apps and type of the rule it is given.
package kh.android.dir.rules;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.taotao.cleaner.R;

public class RuleDetailActivity extends AppCompatActivity {
    public static final String EXTRA_RULE = RuleDetailActivity.class.getName() + ".EXTRA_RULE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must carry a Rule under EXTRA_RULE, since it is used without a null check.
        Rule rule = getIntent().getParcelableExtra(EXTRA_RULE);
        setTitle(rule.getTitleText());
        TextView text = new TextView(this);
        // 16 dp converted to pixels, so a density of 2.0 gives 32 px on each side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        // The apps are joined with ", ", so ["a", "b"] shows as "a, b". The mode is shown by the
        // name RuleManager gives it.
        text.setText(getString(R.string.rule_detail, rule.getDirPath(),
                TextUtils.join(", ", rule.getPackages()), RuleManager.getModeName(rule.getMode(), this)));
        setContentView(text);
    }
}
