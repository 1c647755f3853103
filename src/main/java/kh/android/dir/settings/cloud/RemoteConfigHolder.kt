/*
 * Lazily creates one Firebase Remote Config instance and starts a single fetch when it is created.
 * getOrCreateConfig caches the instance in a static field, sets a one-hour minimum fetch interval
 * and the XML defaults, then fetches and activates. FetchCompleteListener logs failures and, on
 * success, broadcasts ACTION_CONFIG_UPDATE so that resumed CloudSettingsObserver listeners can
 * reread values.
 */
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

		fun getOrCreateConfig(): FirebaseRemoteConfig {
			// Only the first call configures and fetches; later calls return the cached instance
			// without fetching again.
			return instance ?: FirebaseRemoteConfig.getInstance().apply {
				setConfigSettingsAsync(FirebaseRemoteConfigSettings.Builder()
					.apply {
						setMinimumFetchIntervalInSeconds(3600L)
					}
					.build())
				setDefaultsAsync(R.xml.remote_config)
				fetchAndActivate().addOnCompleteListener(FetchCompleteListener)
			}.also {
				instance = it
			}
		}

		object FetchCompleteListener : OnCompleteListener<Boolean> {
			override fun onComplete(task: Task<Boolean>) {
				if (!task.isSuccessful) {
					XLog.tag("CloudSettings2").e("Cannot fetch", task.exception)
				} else {
					XLog.tag("CloudSettings2").e("Done.")
					CloudSettingsObserver.sendConfigUpdate(LocalBroadcastManager.getInstance(Dir.context))
				}
			}
		}

	}

}
