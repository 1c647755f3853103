/*
 * Checks that LottieValueCallback's seven-argument a either returns the fixed value it was built
 * with or packs its arguments into a LottieFrameInfo for an override to read.
 */
package com.airbnb.lottie.value;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

// LottieValueCallback through its 7-argument getValueInternal.
public class ValueCallbackTest {
    @Test public void returnsStaticValue() {
        // The fixed value comes back whatever frame arguments are passed.
        assertEquals("fixed", new LottieValueCallback<>("fixed").a(0f, 10f, "start", "end", 0.5f, 0.7f, 0.2f));
    }

    @Test public void overrideSeesFilledFrameInfo() {
        LottieValueCallback<String> callback = new LottieValueCallback<String>(null) {
            @Override public String a(LottieFrameInfo<String> info) {
                return info.c + "->" + info.d + "@" + info.f;
            }
        };
        assertEquals("start->end@0.7", callback.a(0f, 10f, "start", "end", 0.5f, 0.7f, 0.2f));
    }
}
