/*
 * Checks for an app update once per lifecycle and posts a notification when an eligible release
 * exists. On ON_CREATE a CheckTask fetches the latest release off the main thread through
 * ReleaseApi. It carries the Context in a Pair so that onPostExecute can build the notification.
 * ON_DESTROY cancels the task. The notification opens the store listing when the
 * com.android.vending store installed this package; otherwise it opens a website chosen by a
 * Remote Config flag.
 */
package kh.android.dir.update

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.elvishew.xlog.XLog
import com.taotao.cleaner.R
import kh.android.dir.settings.cloud.RemoteConfigHolder
import kh.android.dir.util.AppInstallChecker
import kh.android.dir.util.NotificationChannelFactory

class AutoCheckObserver(private val mContext: Context) : LifecycleObserver {

	private var mTask: CheckTask? = null

	init {
		XLog.tag("AutoCheck").build()
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
	fun start() {
		// Cancels any earlier task; a cancelled AsyncTask skips onPostExecute, so only the newest
		// check can post a result.
		stop()

		(CheckTask().also { mTask = it })
			.execute(AppCenterConfig.channelGuid to mContext)
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
	fun stop() {
		mTask?.cancel(true)
	}

	private class CheckTask : AsyncTask<Pair<String, Context>, Void, Pair<AppCenterUpdateInfo?, Context>>() {

		private val log = XLog.tag("CheckTask").build()

		override fun doInBackground(vararg params: Pair<String, Context>): Pair<AppCenterUpdateInfo?, Context> {
			log.d("Checking")

			return try {

				ReleaseApi.fetchLatestRelease(params[0].first) to params[0].second
			} catch (e: Throwable) {
				log.e("Cannot check updates", e)
				null to params[0].second
			}
		}

		override fun onPostExecute(result: Pair<AppCenterUpdateInfo?, Context>) {
			log.d("Has release: ${result.first != null}")

			val info = result.first
			if (info != null) {
				if (info.isEligible()) showUpdateNotification(result.second, info)
				else log.i("Release not eligible: $info")
			}
		}

		private fun showUpdateNotification(c: Context, updateInfo: AppCenterUpdateInfo) {
			val nm = ContextCompat.getSystemService(c, NotificationManager::class.java) ?: return

			log.d("Notify")

			// Notification channels exist only from Android O, and creating one with an existing
			// id does not add a duplicate.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				nm.createNotificationChannel(
					NotificationChannelFactory.createChannel("update",
						c.getString(R.string.notification_channel_update))
				)
			}

			val notification = NotificationCompat.Builder(c, "update")
				.setContentTitle(c.getString(R.string.notification_title_update, updateInfo.shortVersion))
				.setContentText(c.getString(R.string.notification_text_update_summary))
				.setContentIntent(PendingIntent.getActivity(
					c, 1,
					Intent(Intent.ACTION_VIEW, getDownloadUri(c))
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
					PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
				))
				.setAutoCancel(true)
				.setSmallIcon(R.drawable.ic_stat_ic_notification_web)
				.setOnlyAlertOnce(true)
				.setStyle(NotificationCompat.BigTextStyle()
					.bigText(updateInfo.releaseNotes ?: c.getString(R.string.notification_text_update))
				).build()

			// The fixed id 10 makes a later update notification replace this one instead of
			// stacking.
			nm.notify(10, notification)
		}

		private fun getDownloadUri(c: Context): Uri {
			// Both checks must pass: the store app is present and it is recorded as the installer
			// of com.taotao.cleaner. Otherwise the remote-config URL is used.
			return if (AppInstallChecker.isInstalled(c, false, "com.android.vending")
				&& c.packageManager.getInstallerPackageName("com.taotao.cleaner") == "com.android.vending"
			) Uri.parse("market://details?id=kh.android.dir")
			else getUpdateUrl()
		}

		private fun getUpdateUrl(): Uri = Uri.parse(
			if (RemoteConfigHolder.getOrCreateConfig()
					.getBoolean("app_line_commercialize")) "https://partner.example/" else "https://website.example"
		)
	}
}
