// Blends two ARGB colours channel by channel; IntroActivity uses it for the background while swiping.
package moe.ixvilio.intro;

public final class ColorInterpolator {
    public static int interpolate(int from, int to, float fraction) {
        int result = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int a = (from >>> shift) & 0xff;
            int b = (to >>> shift) & 0xff;
            // Every channel, alpha too, is rounded separately: 0x00 to 0xff at 0.5 gives 0x80. The
            // & 0xff keeps a fraction outside 0..1 from spilling into the next channel.
            result |= (Math.round(a + (b - a) * fraction) & 0xff) << shift;
        }
        return result;
    }
}
