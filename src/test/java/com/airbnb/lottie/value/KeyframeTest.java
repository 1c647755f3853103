/*
 * Checks how Keyframe turns frames into progress against a composition whose frames run from 10 to
 * 50, so a frame f maps to (f - 10) / 40. The tests cover a keyframe's start and end, a missing
 * end frame, a keyframe holding a fixed value, and which progress values a keyframe contains.
 */
package com.airbnb.lottie.value;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.animation.Interpolator;
import com.airbnb.lottie.LottieComposition;
import org.junit.Test;

// Keyframe (a) progress from a composition running frames 10..50.
public class KeyframeTest {
    private static final Interpolator LINEAR = t -> t;
    private static final LottieComposition COMPOSITION = new LottieComposition(10f, 50f);

    @Test public void startAndEndProgressFromComposition() {
        // Frame 20 gives (20 - 10) / 40 = 0.25 for b(), and frame 30 gives (30 - 10) / 40 = 0.5
        // for a().
        Keyframe<Integer> keyframe = new Keyframe<>(COMPOSITION, 1, 2, LINEAR, 20f, 30f);
        assertEquals(0.25f, keyframe.b(), 1e-6f);
        assertEquals(0.5f, keyframe.a(), 1e-6f);
    }

    @Test public void missingEndFrameEndsAtOne() {
        // With no end frame, a() reports 1.
        assertEquals(1f, new Keyframe<>(COMPOSITION, 1, 2, LINEAR, 20f, null).a(), 0f);
    }

    @Test public void fixedValueIsStaticAndSpansWholeRange() {
        Keyframe<String> keyframe = new Keyframe<>("v");
        assertTrue(keyframe.c());
        assertFalse(new Keyframe<>(COMPOSITION, 1, 2, LINEAR, 20f, 30f).c());
        assertEquals(0f, keyframe.b(), 0f);
        assertEquals(1f, keyframe.a(), 0f);
    }

    @Test public void containsProgressIncludesStartExcludesEnd() {
        Keyframe<Integer> keyframe = new Keyframe<>(COMPOSITION, 1, 2, LINEAR, 20f, 30f);
        // The range includes 0.25, its start, and excludes 0.5, its end.
        assertFalse(keyframe.a(0.2499f));
        assertTrue(keyframe.a(0.25f));
        assertTrue(keyframe.a(0.4999f));
        assertFalse(keyframe.a(0.5f));
    }
}
