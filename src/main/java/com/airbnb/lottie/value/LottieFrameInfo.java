package com.airbnb.lottie.value;

/**
 * Frame information handed to a value callback (= Lottie LottieFrameInfo), refilled on every call.
 */
public class LottieFrameInfo<T> {
  // Start frame.
  public float a;
  // End frame.
  public float b;
  // Start value.
  public T c;
  // End value.
  public T d;
  // Linear keyframe progress.
  public float e;
  // Interpolated keyframe progress.
  public float f;
  // Overall progress.
  public float g;

  /**
   * Sets every field and returns this.
   */
  public LottieFrameInfo<T> a(float startFrame, float endFrame, T startValue, T endValue,
      float linearKeyframeProgress, float interpolatedKeyframeProgress, float overallProgress) {
    // Values are held as given, and the next call overwrites them.
    this.a = startFrame;
    this.b = endFrame;
    this.c = startValue;
    this.d = endValue;
    this.e = linearKeyframeProgress;
    this.f = interpolatedKeyframeProgress;
    this.g = overallProgress;
    return this;
  }
}
