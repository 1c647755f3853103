// Purchase screen, activation flow (FlowActivity, OrderChecker) and OrderService against servers on 127.0.0.1 that the tests run.
package app.android.dir.payment;

import static kh.android.dir.database.RulesDatabase.await;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import com.taotao.cleaner.R;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import kh.android.dir.util.Prefs;
import moe.ixvilio.dir.api.pay.Order;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * Stopped after each test; it is set either by serve or by PayServerStandIn.start.
     */
    private HttpServer server;
    /**
     * The handler reads status and body anew on each request, so a test can change them between
     * calls to the same server.
     */
    private int status;
    private String body;
    /**
     * Written on the server's handler thread and read by the test thread after the call returns,
     * hence volatile.
     */
    private volatile Headers headers;
    private volatile String query;

    @After
    public void stop() {
        // Null when the test never started a server, as in the purchase test; stop(0) closes it
        // without waiting.
        if (server != null) server.stop(0);
    }

    /** This test's own server: answers status and body once hold is open; returns its address. */
    private String serve(CountDownLatch hold) throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default;
        // the server listens on loopback only.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            // Blocks the answer until the test opens the latch, so the app's pending state can be
            // checked; a latch of count 0 passes at once. An interrupt is rethrown as IOException,
            // the only checked exception a handler may throw.
            try { hold.await(); } catch (InterruptedException e) { throw new IOException(e); }
            headers = ex.getRequestHeaders();
            // The raw query keeps its encoding, so the test can check, for example, that "O 1"
            // arrives as "order=O+1".
            query = ex.getRequestURI().getRawQuery();
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 sends no body at all, which is how an empty body string is answered.
            ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        // The trailing "/" matches the root context created above.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }


    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void purchaseScreenShowsProRowsAndBuyIsAnsweredByTheBillingService() {
        IabActivity a = Robolectric.setupActivity(IabActivity.class);
        RecyclerView features = a.findViewById(R.id.recycler_features);
        assertEquals(3, features.getAdapter().getItemCount());
        assertEquals(a.getString(R.string.iab_feature_prevent), ((TextView) features.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        ((RecyclerView) a.findViewById(R.id.recycler_actions)).getChildAt(0).performClick();
        assertEquals(FlowActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        a.findViewById(R.id.card_start_buy).performClick();
        // While the purchase is pending the card is taken out of the layout; the click at the
        // later buy finds it again, so it is restored once the unpaid answer arrives.
        assertNull(a.findViewById(R.id.card_start_buy));
        // Runs the main-thread work the click posted, where the billing answer is handled.
        shadowOf(getMainLooper()).idle();
        assertEquals(a.getString(R.string.iab_unpaid), ShadowToast.getTextOfLatestToast());
        assertFalse(Prefs.isUnlocked());

        // Type 1 is nonzero, so the queued order counts as paid.
        BillingService.answerNextPurchase(new Order("GPA.1", "token", 1, null));
        a.findViewById(R.id.card_start_buy).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(Prefs.isUnlocked());
        assertEquals(1, BillingUtils.getOrder().getType());
        assertTrue(a.isFinishing());
    }

    @Test
    public void newUserIsRefusedByLicenceAndOrderAndStaysLocked() throws Exception {
        server = PayServerStandIn.start();
        FlowActivity a = Robolectric.setupActivity(FlowActivity.class);
        assertEquals(a.getString(R.string.activate_subtitle), text(a, R.id.flow_subtitle));
        View right = a.findViewById(R.id.flow_right), bar = a.findViewById(R.id.flow_bar);
        assertEquals(a.getString(R.string.activate_action), text(a, R.id.flow_right));
        TextInputLayout serial = a.findViewById(R.id.text_input_serial);
        // Neither the empty form nor a form without an e-mail may start a request: the button bar
        // stays visible and the field shows no error.
        right.performClick();
        serial.getEditText().setText("AAAA-BBBB");
        right.performClick(); // e-mail still empty
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertNull(serial.getError());

        ((TextInputLayout) a.findViewById(R.id.text_input_email)).getEditText().setText("user@mail.example");
        right.performClick();
        // Waits for the server's refusal to come back and show up on the field.
        await(() -> serial.getError() != null);
        assertEquals(a.getString(R.string.activate_invalid), serial.getError().toString());
        assertEquals(View.VISIBLE, bar.getVisibility());

        // The left button switches to order entry, which reuses the serial input for the order
        // number.
        a.findViewById(R.id.flow_left).performClick();
        assertEquals(a.getString(R.string.activate_order_subtitle), text(a, R.id.flow_subtitle));
        TextInputLayout order = a.findViewById(R.id.text_input_serial);
        order.getEditText().setText("20240101");
        right.performClick();
        await(() -> order.getError() != null);
        assertEquals(a.getString(R.string.activate_invalid), order.getError().toString());

        // With the server stopped, the same request fails to connect and must show the network
        // error instead of the invalid message.
        server.stop(0);
        right.performClick();
        await(() -> order.getError() != null);
        assertEquals(a.getString(R.string.pay_error_network), order.getError().toString());
        assertFalse(Prefs.isUnlocked());
    }

    @Test
    public void paidOrderUnlocksAndReachesRestartWithBackBlockedMeanwhile() throws Exception {
        CountDownLatch hold = new CountDownLatch(1);
        status = 200;
        body = "{\"order\":\"O-1\",\"transaction\":\"T-1\",\"type\":2,\"email\":\"u@mail.example\"}";
        OrderService.INSTANCE.setOrderUrl(serve(hold));
        ActivityController<FlowActivity> c = Robolectric.buildActivity(FlowActivity.class).setup();
        FlowActivity a = c.get();
        a.findViewById(R.id.flow_left).performClick();
        ((TextInputLayout) a.findViewById(R.id.text_input_serial)).getEditText().setText("O-1");
        a.findViewById(R.id.flow_right).performClick();
        assertEquals(View.INVISIBLE, a.findViewById(R.id.flow_bar).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.flow_progress).getVisibility());
        a.onBackPressed();
        assertFalse(a.isFinishing());

        hold.countDown();
        await(() -> a.getString(R.string.activate_done).equals(text(a, R.id.flow_subtitle)));
        assertTrue(Prefs.isUnlocked());
        assertEquals("T-1", BillingUtils.getOrder().getTransaction());
        assertEquals(View.GONE, a.findViewById(R.id.flow_left).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.flow_bar).getVisibility());

        // Recreating the activity must keep the done state, since back stays blocked and the right
        // button still works.
        FlowActivity b = c.recreate().get();
        b.onBackPressed();
        assertFalse(b.isFinishing());
        b.findViewById(R.id.flow_right).performClick();
        // Robolectric's ShadowProcess records the kill instead of ending the test run.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void orderServiceTurnsStatusesIntoOrdersOrErrors() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        OrderService s = OrderService.INSTANCE;
        String base = serve(new CountDownLatch(0));
        s.setOrderUrl(base);
        s.setLicenceUrl(base);
        status = 200;
        body = "{\"order\":\"O\",\"type\":1}";
        assertEquals(1, s.fetchOrder("O 1", ctx).getType());
        assertEquals("order=O+1", query);
        // The request must carry these header values, which the test checks as given.
        assertEquals("0", headers.getFirst("X-Billing-Method"));
        body = "{\"serial\":\"S\",\"email\":\"e@x\"}";
        Order licence = s.checkSerial("S-1", "e@x", ctx);
        // The result takes type 5, and the serial "S-1" that was passed in as its transaction, not
        // the "S" in the response body.
        assertEquals(5, licence.getType());
        assertEquals("S-1", licence.getTransaction());
        assertEquals("63", headers.getFirst("X-PLS-Product"));

        // An empty body is sent with no content, so each error status is checked on its own. 418
        // has no message of its own and falls through to "Unexpected response" with its code.
        body = "";
        String[][] cases = {{"400", "Information necessary is missing"}, {"401", "Unauthorized"},
                {"500", "Server DOWN"}, {"418", "Unexpected response 418"}};
        for (String[] k : cases) {
            status = Integer.parseInt(k[0]);
            try {
                s.fetchOrder("O", ctx);
                fail();
            } catch (OrderService.ApiException e) {
                assertEquals(k[1], e.getMessage());
            }
        }
        // For checkSerial a 401 becomes the localized invalid message, not the "Unauthorized" that
        // fetchOrder gives.
        status = 401;
        try {
            s.checkSerial("S", "e@x", ctx);
            fail();
        } catch (OrderService.ApiException e) {
            assertEquals(ctx.getString(R.string.activate_invalid), e.getMessage());
        }
    }
}
