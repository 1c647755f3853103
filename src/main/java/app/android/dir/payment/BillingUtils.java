// The stored licence: the order the purchase flow unlocked with, kept in the "billing" preferences that Prefs.isUnlocked reads.
package app.android.dir.payment;

import android.content.Context;
import android.content.SharedPreferences;

import kh.android.dir.Dir;
import moe.ixvilio.dir.api.pay.Order;

public class BillingUtils {

    /**
     * Reads the billing preferences once (run off the main thread at lazy load), so later reads come from memory.
     */
    public static void init() {
        getOrder();
    }

    /**
     * The stored order; an order of type 0 (no licence) when none was stored.
     */
    public static Order getOrder() {
        SharedPreferences prefs = prefs();
        // Each key falls back to its default, so with nothing stored this gives null strings and
        // type 0.
        return new Order(prefs.getString("order", null), prefs.getString("transaction", null),
                prefs.getInt("type", 0), prefs.getString("email", null));
    }

    /**
     * Stores a paid order. Written at once (commit), since a restart of the app follows.
     */
    public static void handleUnlock(Order order) {
        // commit writes synchronously, so the order is on disk before the caller finishes the
        // screen.
        prefs().edit()
                .putString("order", order.getOrder())
                .putString("transaction", order.getTransaction())
                .putInt("type", order.getType())
                .putString("email", order.getEmail())
                .commit();
    }

    private static SharedPreferences prefs() {
        // Opened on each call; the platform caches the instance by name, so the read in init warms
        // it.
        return Dir.getContext().getSharedPreferences("billing", Context.MODE_PRIVATE);
    }
}
