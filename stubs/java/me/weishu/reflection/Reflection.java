// Stand-in for FreeReflection (me.weishu:free_reflection, not served), which lifts Android's hidden-API limits; this one lifts nothing.
package me.weishu.reflection;

import android.content.Context;

public class Reflection {

    /**
     * @return -1, the library's answer when unsealing did not work
     */
    public static int unseal(Context context) {
        return -1;
    }
}
