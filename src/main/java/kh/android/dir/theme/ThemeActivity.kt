/*
 * Base activity that keeps the status bar and action bar colors in step with ThemeColors. onCreate
 * subscribes one callback to the dark primary color and one to the primary color. It then calls
 * both directly, since the observables only report later changes. onDestroy removes both, so the
 * shared ThemeColors instance no longer holds this activity.
 */
package kh.android.dir.theme

import android.graphics.drawable.ColorDrawable
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.Observable

import com.jaeger.library.StatusBarUtil

abstract class ThemeActivity : AppCompatActivity() {

    private val statusBarCallback = StatusBarColorCallback()
    private val actionBarCallback = ActionBarColorCallback()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ThemeColors.getInstance().primaryDarkObservable().addOnPropertyChangedCallback(statusBarCallback)
        ThemeColors.getInstance().primaryObservable().addOnPropertyChangedCallback(actionBarCallback)
        // The null sender and -1 id are unused by both callbacks; these calls only apply the
        // current colors.
        actionBarCallback.onPropertyChanged(null, -1)
        statusBarCallback.onPropertyChanged(null, -1)
    }

    override fun onDestroy() {
        ThemeColors.getInstance().primaryDarkObservable().removeOnPropertyChangedCallback(statusBarCallback)
        ThemeColors.getInstance().primaryObservable().removeOnPropertyChangedCallback(actionBarCallback)
        super.onDestroy()
    }

    private inner class StatusBarColorCallback : Observable.OnPropertyChangedCallback() {

        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            StatusBarUtil.setColor(this@ThemeActivity, ThemeColors.getInstance().primaryDarkColor, 0)
        }
    }

    private inner class ActionBarColorCallback : Observable.OnPropertyChangedCallback() {

        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            // No action bar means nothing to color, so the change is skipped.
            val actionBar = supportActionBar
            actionBar?.setBackgroundDrawable(ColorDrawable(ThemeColors.getInstance().primaryColor))
        }
    }

}
