package kh.android.dir.settings.cloud

import android.annotation.SuppressLint
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.elvishew.xlog.XLog
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.taotao.cleaner.R
import kh.android.dir.Dir

class RemoteConfigHolder {

	companion object {

		@SuppressLint("StaticFieldLeak")
		private var instance: FirebaseRemoteConfig? = null

		/**
		 * Creates and caches the config on the first call; later calls return the cached instance
		 * and start no new request.
		 */
		fun getOrCreateConfig(): FirebaseRemoteConfig {
			return instance ?: FirebaseRemoteConfig.getInstance().apply {
				a(FirebaseRemoteConfigSettings.Builder()
					.apply {
						a(3600L)
					}
					.build())
				a(R.xml.remote_config)
				c().addOnCompleteListener(FetchCompleteListener)
			}.also {
				instance = it
			}
		}

		object FetchCompleteListener : OnCompleteListener<Boolean> {
			override fun onComplete(task: Task<Boolean>) {
				// A failed task is only logged, and no update is broadcast.
				if (!task.e()) {
					XLog.tag("CloudSettings2").b("Cannot fetch", task.a())
				} else {
					XLog.tag("CloudSettings2").b("Done.")
					// Success tells every resumed CloudSettingsObserver to reload.
					CloudSettingsObserver.sendConfigUpdate(LocalBroadcastManager.getInstance(Dir.context))
				}
			}
		}

	}

}
