// Creates the app's notification channels and builds and posts its notifications.
package kh.android.dir.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.taotao.cleaner.R;

import java.util.List;

import kh.android.dir.Dir;

public class NotificationChannelFactory {
    /**
     * Taken from the context given at construction; both creating channels and posting
     * notifications go through it.
     */
    private final NotificationManager manager;

    public NotificationChannelFactory(Context context) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Channels exist from Android O on; before that this does nothing.
     */
    public void createChannels(List<NotificationChannel> channels) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The list is created in one call; null entries from createChannel arise only before
            // Android O, which the version check keeps from reaching here.
            manager.createNotificationChannels(channels);
        }
    }

    public void showNotification(int id, Notification notification) {
        // Posting again with the same id replaces the notification already shown under it.
        manager.notify(id, notification);
    }

    /**
     * Null before Android O, which has no channels.
     */
    public static NotificationChannel createChannel(String id, String name) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null;
        }
        // Default importance; the name is what the user sees in the system's channel settings.
        return new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static NotificationCompat.Builder newBuilder(String channelId) {
        // Uses the app context from Dir rather than a caller's; before Android O the compat
        // builder ignores the channel id.
        return new NotificationCompat.Builder(Dir.getContext(), channelId)
                .setSmallIcon(android.R.drawable.stat_notify_sdcard);
    }

    public static NotificationCompat.Builder progressBuilder(String channelId, int max, int progress, boolean indeterminate) {
        // With indeterminate set, max and progress are ignored; max 0 and progress 0 with
        // indeterminate false remove the bar.
        return newBuilder(channelId).setProgress(max, progress, indeterminate);
    }

    /**
     * Fills a NotificationCompat.Builder; getBuilder() gives it back to build.
     */
    public static class Builder {
        /**
         * getBuilder returns this same object, so setters called after it still change what is
         * built.
         */
        private final NotificationCompat.Builder builder;

        public Builder(String channelId) {
            // Starts from newBuilder, so the small icon is already set.
            this(newBuilder(channelId));
        }

        public Builder(NotificationCompat.Builder builder) {
            this.builder = builder;
        }

        public void setTitle(CharSequence title) {
            builder.setContentTitle(title);
        }

        public void setText(CharSequence text) {
            builder.setContentText(text);
        }

        /**
         * Adds an "Open" button that sends the intent; null adds none.
         */
        public void setActionIntent(PendingIntent intent) {
            if (intent != null) {
                // Icon 0 gives the action no icon; each call adds another button, so two calls
                // show two.
                builder.addAction(0, Dir.getContext().getString(R.string.notification_action_open), intent);
            }
        }

        public void setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
        }

        public void setOnlyAlertOnce(boolean onlyAlertOnce) {
            builder.setOnlyAlertOnce(onlyAlertOnce);
        }

        public void setAutoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
        }

        public NotificationCompat.Builder getBuilder() {
            return builder;
        }
    }
}
