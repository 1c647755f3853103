// Start-up identity and settings access behind Dir's companion: preferences, storage root, ids and billing.
package kh.android.dir;

import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.elvishew.xlog.XLog;

import java.io.File;

import kh.android.dir.settings.installation.InstallationId;
import kh.android.dir.util.StringUtils;

/**
 * Same caching as DeviceIdentity: the preferences and the user id are computed once per process.
 */
public class Init {
	private static SharedPreferences preferences;
	private static String cachedUserId;

	public static SharedPreferences getPreferences() {
		if (preferences == null) {
			preferences = PreferenceManager.getDefaultSharedPreferences(Dir.getContext());
		}
		return preferences;
	}

	/**
	 * The external storage root with a trailing separator.
	 */
	public static String getSdPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
	}

	public static String getDeviceId() {
		String id = InstallationId.getInstallationId(Dir.getContext());
		XLog.tag("Init").build().i("Device Id:" + id);
		return id;
	}

	/**
	 * Derived from ANDROID_ID, or the device id when ANDROID_ID is empty.
	 */
	public static String getUserId() {
		if (cachedUserId == null) {
			String androidId = Settings.Secure.getString(Dir.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
			cachedUserId = StringUtils.isEmpty(androidId) ? getDeviceId() : StringUtils.toUserId(androidId);
			XLog.tag("Init").build().i("User ID:" + cachedUserId);
		}
		return cachedUserId;
	}

	public static void initBilling() {
		// Nothing to start here: billing is set up by the purchase screen.
	}
}
