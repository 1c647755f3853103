package com.airbnb.lottie.animation.keyframe;

/**
 * Keyframe animation of a property (= Lottie BaseKeyframeAnimation); only the type is needed here.
 */
public abstract class BaseKeyframeAnimation<K, A> {
}
