// The background service that runs a rule source sync and reports to the listener that started it.
package kh.android.dir.rules.sync;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

public class SyncService extends Service {
    /**
     * Intent extra key whose value is the Parcelable returned by ListenerHolder.wrap.
     */
    public static final String EXTRA_LISTENER = SyncService.class.getName() + ".LISTENER";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With no intent or no holder the listener is null: the sync still runs, but nothing is
        // reported.
        ListenerHolder holder = intent == null ? null : intent.getParcelableExtra(EXTRA_LISTENER);
        SourceSyncer.SyncListener listener = holder == null ? null : holder.listener;
        // runSync runs on its own thread, since onStartCommand is called on the main thread and
        // the sync blocks until it ends.
        new Thread(() -> {
            boolean success = SourceSyncer.runSync(listener, getApplicationContext());
            if (listener != null) {
                listener.onComplete(success);
            }
            // Stopping by startId ends the service only if no later start has arrived, so an
            // overlapping start keeps it alive for that start's own thread.
            stopSelf(startId);
        }, "SourceSync").start();
        // If the process is killed mid-sync, the service is not restarted.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Carries a listener in an intent: it travels as a binder, which comes back as this same
     * object within the app's process. Its calls are passed on on the main thread.
     */
    public static class ListenerHolder extends Binder implements Parcelable {
        public static final Creator<ListenerHolder> CREATOR = new Creator<ListenerHolder>() {
            @Override
            public ListenerHolder createFromParcel(Parcel in) {
                // Within one process readStrongBinder gives back the local Binder object itself,
                // which is what lets this cast to ListenerHolder succeed.
                return (ListenerHolder) in.readStrongBinder();
            }

            @Override
            public ListenerHolder[] newArray(int size) {
                return new ListenerHolder[size];
            }
        };

        private final SourceSyncer.SyncListener listener;

        private ListenerHolder(SourceSyncer.SyncListener target) {
            // Every call is posted to the main looper, so the target sees progress, messages and
            // completion on the main thread although the worker thread reports them.
            Handler main = new Handler(Looper.getMainLooper());
            listener = new SourceSyncer.SyncListener() {
                @Override
                public void onProgress(int progress) {
                    main.post(() -> target.onProgress(progress));
                }

                @Override
                public void onMessage(CharSequence message, int level) {
                    main.post(() -> target.onMessage(message, level));
                }

                @Override
                public void onComplete(boolean successfully) {
                    main.post(() -> target.onComplete(successfully));
                }
            };
        }

        public static Parcelable wrap(SourceSyncer.SyncListener listener) {
            return new ListenerHolder(listener);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only the binder reference is written, never the listener, so the wrapped object is
            // shared rather than flattened.
            dest.writeStrongBinder(this);
        }
    }
}
