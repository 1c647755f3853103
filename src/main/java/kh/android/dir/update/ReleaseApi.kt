/*
 * Fetches the latest release for a distribution group over HTTP and parses the JSON body into
 * AppCenterUpdateInfo. The URL is baseUrl plus the URL-encoded group id. A 403 throws IOException,
 * a 404 returns null, and every other status goes on to read the body.
 */
package kh.android.dir.update

import com.elvishew.xlog.XLog
import com.google.gson.Gson
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

object ReleaseApi {

	/**
	 * Release API address up to the app id: the system property dir.release.url, else AppCenter's.
	 */
	@JvmStatic
	var baseUrl: String = System.getProperty("dir.release.url", "https://api.appcenter.ms/v0.1/public/sdk/apps/<appcenter-app-id>")

	fun fetchLatestRelease(channelGUID: String): AppCenterUpdateInfo? {
		var conn: HttpURLConnection? = null
		return try {
			(URL(buildReleaseUrl(channelGUID))
				.openConnection() as HttpURLConnection)
				.also { conn = it }
				.let {
					it.requestMethod = "GET"

					it.connect()

					val statusCode = it.responseCode

					if (statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
						XLog.e("Cannot check update, forbidden (${it.responseMessage})")
						throw IOException("${HttpURLConnection.HTTP_FORBIDDEN}")
					} else if (statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
						XLog.e("The channel is invalid")
						return null
					}

					// For other error statuses, getInputStream throws IOException, which reaches
					// the caller.
					val json = checkNotNull(it.inputStream)
						.reader()
						.use {
							it.readText()
						}
					Gson()
						.fromJson(json, AppCenterUpdateInfo::class.java)
				}
		} finally {
			// disconnect runs on every exit path, including the 404 return and any thrown
			// exception.
			conn?.disconnect()
		}

	}

	private fun buildReleaseUrl(channelGUID: String): String {
		return "$baseUrl/distribution_groups/${URLEncoder.encode(channelGUID, "UTF-8")}/releases/latest"
	}

}
