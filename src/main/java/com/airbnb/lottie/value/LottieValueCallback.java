package com.airbnb.lottie.value;

/**
 * Supplies a value for an animated property.
 */
public class LottieValueCallback<T> {
  // Reused frame information passed to the value lookup.
  private final LottieFrameInfo<T> a = new LottieFrameInfo<>();
  // Static value returned by default.
  protected T b = null;

  public LottieValueCallback(T value) {
    this.b = value;
  }

  /**
   * Returns the value for the given frame information; subclasses may override.
   */
  public T a(LottieFrameInfo<T> frameInfo) {
    // Ignores frameInfo and returns the static value, even when that is null.
    return b;
  }

  /**
   * Fills the frame information and returns the value for it.
   */
  public final T a(float startFrame, float endFrame, T startValue, T endValue,
      float linearKeyframeProgress, float interpolatedKeyframeProgress, float overallProgress) {
    // The shared object is overwritten on every call. Overrides of a(b) must not keep it, and
    // concurrent calls would share one instance.
    a.a(startFrame, endFrame, startValue, endValue, linearKeyframeProgress,
        interpolatedKeyframeProgress, overallProgress);
    // Goes through the overridable one-argument a, so an override sees the filled object.
    return a(a);
  }

  /**
   * Does nothing.
   */
  public final void a(com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation<?, ?> animation) {
  }
}
