package com.airbnb.lottie.value;

import android.graphics.PointF;
import android.view.animation.Interpolator;

/**
 * Keyframe holding a start and an end value over a range of frames.
 */
public class Keyframe<T> {
  // Source of the start frame and frame duration; null for a fixed value.
  private final com.airbnb.lottie.LottieComposition a;
  // Start value.
  public final T b;
  // End value.
  public final T c;
  // Interpolator; null for a static keyframe.
  public final Interpolator d;
  // Start frame.
  public final float e;
  // End frame, may be null.
  public Float f;

  // Cached start progress.
  private float g = Float.MIN_VALUE;
  // Cached end progress.
  private float h = Float.MIN_VALUE;

  // Path control points.
  public PointF i = null;
  public PointF j = null;

  /**
   * With a null composition the keyframe spans progress 0 to 1 whatever its frames are, since b()
   * and a() short-circuit on it.
   */
  public Keyframe(com.airbnb.lottie.LottieComposition composition, T startValue, T endValue,
      Interpolator interpolator, float startFrame, Float endFrame) {
    this.a = composition;
    this.b = startValue;
    this.c = endValue;
    this.d = interpolator;
    this.e = startFrame;
    this.f = endFrame;
  }

  /**
   * Fixed-value keyframe. It has no composition, so b() is 0, a() is 1, and a(float) holds for
   * every progress in [0, 1).
   */
  public Keyframe(T value) {
    this.a = null;
    this.b = value;
    this.c = value;
    this.d = null;
    // Float.MIN_VALUE is the smallest positive float, not the most negative one.
    e = Float.MIN_VALUE;
    f = Float.MAX_VALUE;
  }

  /**
   * Progress at which this keyframe starts.
   */
  public float b() {
    if (a == null) {
      return 0f;
    }
    // Float.MIN_VALUE marks the cache as unset. Example: e=30, a.k()=10, a.d()=40 gives (30-10)/40
    // = 0.5.
    if (g == Float.MIN_VALUE) {
      // A zero a.d() gives infinity or NaN here.
      g = (e - a.k()) / a.d();
    }
    return g;
  }

  /**
   * Progress at which this keyframe ends.
   */
  public float a() {
    if (a == null) {
      return 1f;
    }
    if (h == Float.MIN_VALUE) {
      // A missing end frame stretches the keyframe to progress 1.
      if (f == null) {
        h = 1f;
      } else {
        // Example, continuing b(): f=50 gives 0.5 + 20/40 = 1.0.
        float durationFrames = f - e;
        float durationProgress = durationFrames / a.d();
        // b() supplies the start and fills its own cache.
        h = b() + durationProgress;
      }
    }
    return h;
  }

  /**
   * If interpolator is null, this is a stationary keyframe.
   */
  public boolean c() {
    // True for the fixed-value constructor, which sets no interpolator.
    return d == null;
  }

  @Override public String toString() {
    return "Keyframe{" +
        "startValue=" + b +
        ", endValue=" + c +
        ", startFrame=" + e +
        ", endFrame=" + f +
        ", interpolator=" + d +
        '}';
  }

  /**
   * Whether the progress is within the frames covered by this keyframe.
   *
   * The end progress itself is not considered to be contained.
   */
  public boolean a(float progress) {
    // Half-open, so a progress on the border of two adjacent keyframes belongs to the later one.
    return progress >= b() && progress < a();
  }
}
