/*
 * Builds a notification through NotificationChannelFactory.Builder and checks that the factory
 * posts it, under the given id, on a channel it created first. Robolectric's NotificationManager
 * shadow keeps posted notifications, so the test reads back channel, title, text and actions.
 */
package kh.android.dir.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationChannelFactoryTest {

    @Test
    public void postsABuiltNotificationOnItsChannel() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationChannelFactory factory = new NotificationChannelFactory(app);
        // The channel has to exist before posting, since on Android 8 and later a notification on
        // an unknown channel is not shown.
        factory.createChannels(Collections.singletonList(
                NotificationChannelFactory.createChannel("chan_test", "Test")));

        NotificationChannelFactory.Builder builder = new NotificationChannelFactory.Builder("chan_test");
        builder.setTitle("Title");
        builder.setText("Text");
        // Android 12 and later reject a PendingIntent without a mutability flag, hence
        // FLAG_IMMUTABLE.
        builder.setActionIntent(PendingIntent.getActivity(app, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        builder.setAutoCancel(true);
        // Id 4 is the key the shadow lookup below uses.
        factory.showNotification(4, builder.getBuilder().build());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel("chan_test"));
        Notification notification = shadowOf(manager).getNotification(4);
        assertEquals("chan_test", notification.getChannelId());
        assertEquals("Title", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Text", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The action intent is expected to come out as exactly one action on the notification.
        assertEquals(1, notification.actions.length);
    }
}
