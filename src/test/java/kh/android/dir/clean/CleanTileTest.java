package kh.android.dir.clean;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import kh.android.dir.ui.activities.MDMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CleanTileTest {
    @Test
    public void tileOpensTheMainActivityToClean() {
        Robolectric.setupService(CleanTile.class).onClick();
        Intent started = shadowOf((Application) ApplicationProvider.getApplicationContext()).getNextStartedActivity();
        assertEquals(MDMainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("kh.android.dir.ACTION_CLEAN", started.getAction());
    }
}
