package moe.ixvilio.intro;

/**
 * Drawable ids of the intro's page indicator: the dot states and the animations between them.
 */
public final class Drawables {
    public static final int major_a_b = R.drawable.major_a_b;
    public static final int minor_a_b = R.drawable.minor_a_b;
    public static final int major_a_b_animation = R.drawable.major_a_b_animation;
    public static final int major_b_a_animation = R.drawable.major_b_a_animation;
    public static final int major_b_c_animation = R.drawable.major_b_c_animation;
    public static final int major_c_b_animation = R.drawable.major_c_b_animation;
    public static final int minor_a_b_animation = R.drawable.minor_a_b_animation;
    public static final int minor_b_a_animation = R.drawable.minor_b_a_animation;
    public static final int minor_b_c_animation = R.drawable.minor_b_c_animation;
    public static final int minor_c_b_animation = R.drawable.minor_c_b_animation;
}
