/*
 * Supplies device and user identity plus storage helpers as static methods that read from
 * Dir.getContext(). getUserId prefers the ANDROID_ID setting, passed through StringUtils.toUserId,
 * and falls back to getDeviceId's installation id when that setting is empty. The user id and the
 * default SharedPreferences are each cached in a static field after the first call, so later
 * changes are not seen.
 */
package kh.android.dir;

import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.elvishew.xlog.XLog;

import java.io.File;

import app.android.dir.payment.BillingUtils;
import kh.android.dir.settings.installation.InstallationId;
import kh.android.dir.util.StringUtils;

public class DeviceIdentity
{
	private static SharedPreferences preferences;
	private static String cachedAndroidId;

	public static String getDeviceId()
	{
			String id = InstallationId.getInstallationId(Dir.getContext());
			XLog.tag("Init").build().i("Device Id:" + id);
			return id;
	}

	public static SharedPreferences getPreferences()
	{
		if (preferences != null)
		{
			return preferences;
		}
		preferences = PreferenceManager.getDefaultSharedPreferences(Dir.getContext());
		return preferences;
	}

	public static String getExternalStoragePath()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator;
	}

	public static String getUserId()
	{
		if(cachedAndroidId!=null)
		{
			return cachedAndroidId;
		}
		// Only the first call reaches Settings.Secure; once cachedAndroidId is set, the check
		// above returns it for the rest of the process.
		String androidId = Settings.Secure.getString(Dir.getContext().getContentResolver(),Settings.Secure.ANDROID_ID);
		XLog.tag("Init").build().d("Android ID:" + androidId);
		if(!StringUtils.isEmpty(androidId))
		{
			cachedAndroidId= StringUtils.toUserId(androidId);
		}else
		{
			XLog.tag("Init").build().w("Android ID missing, use device id");
			cachedAndroidId=getDeviceId();
		}
		XLog.tag("Init").build().i("User ID:"+cachedAndroidId);
		return cachedAndroidId;
	}

	public static void initBilling(){
		BillingUtils.init();
	}
}
