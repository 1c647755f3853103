// Makes broadcast receivers that hand each broadcast, and themselves, to a ReceiverCallback.
package kh.android.dir.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReceiverFactory {

    public static BroadcastReceiver create(final ReceiverCallback callback) {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // "this" is the anonymous receiver the caller registered, so unregistering it from
                // the callback works.
                callback.onReceive(context, intent, this);
            }
        };
    }
}
