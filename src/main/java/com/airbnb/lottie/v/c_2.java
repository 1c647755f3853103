package com.airbnb.lottie.v;

/**
 * Supplies a value for an animated property.
 */
public class c_2<T> {
  // Reused frame information passed to the value lookup.
  private final b<T> a = new b<>();
  // Static value returned by default.
  protected T b = null;

  public c_2(T value) {
    this.b = value;
  }

  /**
   * Returns the value for the given frame information; subclasses may override.
   */
  public T a(b<T> frameInfo) {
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
    return a(a);
  }

  /**
   * Does nothing.
   */
  public final void a(com.airbnb.lottie.p.b.a<?, ?> animation) {
  }
}
