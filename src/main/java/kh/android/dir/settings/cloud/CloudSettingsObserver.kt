/*
 * Relays config-update broadcasts sent through LocalBroadcastManager to a ConfigListener while the
 * owning lifecycle is resumed. The receiver is registered on ON_RESUME and removed on ON_PAUSE, so
 * updates sent while paused are not delivered. sendConfigUpdate is the sending side, which
 * RemoteConfigHolder calls after a successful fetch.
 */
package kh.android.dir.settings.cloud

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.localbroadcastmanager.content.LocalBroadcastManager

class CloudSettingsObserver(private val mListener: ConfigListener, private val mContext: Context) : LifecycleObserver {

	private val configReceiver = object : BroadcastReceiver() {
		override fun onReceive(context: Context, intent: Intent) {
			if (ACTION_CONFIG_UPDATE == intent.action) {
				mListener.onConfigUpdated()
			}
		}
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
	fun register() {
		try {
			LocalBroadcastManager.getInstance(mContext).registerReceiver(configReceiver, IntentFilter(ACTION_CONFIG_UPDATE))
		} catch (ignored: Throwable) {
		}
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
	fun unregister() {
		try {
			// Any Throwable from unregistering is swallowed, so a pause never propagates an
			// exception from here.
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(configReceiver)
		} catch (ignored: Throwable) {
		}
	}

	companion object {
		const val ACTION_CONFIG_UPDATE = "kh.android.dir.ACTION_CONFIG_UPDATE"

		fun sendConfigUpdate(manager: LocalBroadcastManager) {
			manager.sendBroadcast(Intent(ACTION_CONFIG_UPDATE))
		}
	}

}
