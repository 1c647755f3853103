// What a receiver made by ReceiverFactory does with each broadcast.
package kh.android.dir.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Lets a handler reach the very receiver it runs in, such as an anonymous one.
 */
public interface ReceiverCallback {
    /**
     * @param receiver the receiver that got the broadcast, e.g. to unregister it
     */
    void onReceive(Context context, Intent intent, BroadcastReceiver receiver);
}
