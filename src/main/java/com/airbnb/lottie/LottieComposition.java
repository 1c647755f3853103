package com.airbnb.lottie;

/**
 * Composition frame range (= Lottie LottieComposition, cut down to what Keyframe reads).
 */
public class LottieComposition {
  // Start frame.
  private final float a;
  // End frame.
  private final float b;

  public LottieComposition(float startFrame, float endFrame) {
    this.a = startFrame;
    this.b = endFrame;
  }

  /**
   * Start frame.
   */
  public float k() {
    return a;
  }

  /**
   * Duration in frames, end frame minus start frame.
   */
  public float d() {
    // Example: start 10 and end 50 give 40. Equal frames give 0, which Keyframe divides by.
    return b - a;
  }
}
