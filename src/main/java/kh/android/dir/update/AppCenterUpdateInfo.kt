/*
 * Release record parsed by Gson. isEligible requires a version above 844, enabled set to true, and
 * a minimum API level that is either null or no higher than the device's.
 */
package kh.android.dir.update

import android.os.Build
import com.google.gson.annotations.SerializedName

data class AppCenterUpdateInfo(
	@field:SerializedName("version") val version: Int,
	@field:SerializedName("short_version") val shortVersion: String?,
	@field:SerializedName("enabled") val enabled: Boolean,
	@field:SerializedName("release_notes") val releaseNotes: String?,
	@field:SerializedName("android_min_api_level") val minApiLevel: Int?
) {
	fun isEligible(): Boolean {
		return version > 844
				&& enabled
				&& (minApiLevel == null || minApiLevel <= Build.VERSION.SDK_INT)
	}
}
