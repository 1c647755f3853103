/*
 * Lifecycle observer that subscribes to the theme's accent color while its owner is alive. It
 * registers on ON_CREATE and unregisters on ON_DESTROY, and forwards each change to the callback.
 * The owner must add this observer for either step to run.
 */
package kh.android.dir.main

import androidx.databinding.Observable
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import kh.android.dir.theme.ThemeColors

class AccentObserver(private val callback: Callback) : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroyView() {
        ThemeColors.getInstance().accentObservable().removeOnPropertyChangedCallback(listener)
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onViewCreated() {
        ThemeColors.getInstance().accentObservable().addOnPropertyChangedCallback(listener)
    }

    /**
     * 监听主题颜色修改
     */
    private val listener = AccentChangeListener()

    interface Callback {

        /**
         * 主题颜色值修改, 需要手动修改界面颜色
         */
        fun onAccentChanged()
    }

    /**
     * Inner, so it can reach the outer callback; the sender and property id are ignored.
     */
    private inner class AccentChangeListener : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable, i: Int) {
            callback.onAccentChanged()
        }
    }
}
