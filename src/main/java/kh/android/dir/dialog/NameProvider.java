/*
 * Supplies a display title, resolved through a Context.
 */
package kh.android.dir.dialog;

import android.content.Context;

/**
 * 获取名字
 */
public interface NameProvider {
    String getTitle(Context context);
}
