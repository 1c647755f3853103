package com.airbnb.lottie.p.b;

/**
 * Keyframe animation of a property (= Lottie BaseKeyframeAnimation); only the type is needed here.
 */
public abstract class a<K, A> {
}
