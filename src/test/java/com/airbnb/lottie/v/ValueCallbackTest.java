package com.airbnb.lottie.v;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

// LottieValueCallback (c_2) through its 7-argument getValueInternal.
public class ValueCallbackTest {
    @Test public void returnsStaticValue() {
        assertEquals("fixed", new c_2<>("fixed").a(0f, 10f, "start", "end", 0.5f, 0.7f, 0.2f));
    }

    @Test public void overrideSeesFilledFrameInfo() {
        c_2<String> callback = new c_2<String>(null) {
            @Override public String a(b<String> info) {
                return info.c + "->" + info.d + "@" + info.f;
            }
        };
        assertEquals("start->end@0.7", callback.a(0f, 10f, "start", "end", 0.5f, 0.7f, 0.2f));
    }
}
