// Stand-in for the store's in-app billing service (Google Play billing is not served): every purchase is answered unpaid, an order of type 0.
package app.android.dir.payment;

import android.os.Handler;
import android.os.Looper;

import moe.ixvilio.dir.api.pay.Order;

public class BillingService {

    public interface Listener {
        void onAnswer(Order order);
    }

    private static Order next;

    /**
     * Answers the next purchase with this order instead; only tests call it.
     */
    public static void answerNextPurchase(Order order) {
        next = order;
    }

    /**
     * Asks to buy Pro; the answer comes later on the main thread, as the store's would.
     */
    public static void purchase(Listener listener) {
        Order answer = next != null ? next : new Order(null, null, 0, null);
        next = null;
        new Handler(Looper.getMainLooper()).post(() -> listener.onAnswer(answer));
    }
}
