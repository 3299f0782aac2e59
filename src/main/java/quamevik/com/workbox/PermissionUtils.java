/*
 * Maps a plugin name to a runtime permission and a request code, and asks the user for the
 * permission only when it is not already granted. The answer comes back asynchronously to the
 * activity's onRequestPermissionsResult, where the request code tells which plugin asked.
 */
package quamevik.com.workbox;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

public class PermissionUtils {
	private static String TAG = PermissionUtils.class.getSimpleName();
	
	public static int DEFAULT_REQUEST_CODE = 46500;
	public static int FILE_REQUEST_CODE = 46531;
	public static int VIDEO_REQUEST_CODE = 46562;
	public static int AUDIO_REQUEST_CODE = 46593;
	

	public static Boolean hasPermission(Activity activity, String plugin) {
		return ContextCompat.checkSelfPermission(activity, permissionFor(plugin)) == PackageManager.PERMISSION_GRANTED;
	}
	
	public static String permissionFor(String plugin) {
		String permissionName = "NOT IMPLEMENTED";
		if (plugin.equals("file")) {
			permissionName = Manifest.permission.READ_EXTERNAL_STORAGE;
		} else if (plugin.equals("video")) {
			
		} else if (plugin.equals("video")) {
			
		}
		
		return permissionName;
	}
	
	/**
	 * Names other than "file", "video" and "audio" fall back to DEFAULT_REQUEST_CODE; a null name
	 * throws, since equals is called on it.
	 */
	public static int requestCodeFor(String plugin) {
		int requestCode = DEFAULT_REQUEST_CODE;
		
		if (plugin.equals("file")) {
			requestCode = FILE_REQUEST_CODE;
		} else if (plugin.equals("video")) {
			requestCode = VIDEO_REQUEST_CODE;
		} else if (plugin.equals("audio")) {
			requestCode = AUDIO_REQUEST_CODE;
		}
		
		return requestCode;
	}
	
	/**
	 * Does nothing when the permission is already granted, so repeated calls do not prompt again.
	 */
	public static void requestPermission(Activity activity, String pluginName) {
		if (!hasPermission(activity, pluginName)) {
			Log.v(TAG, "NO permission for " + pluginName);
			ActivityCompat.requestPermissions(activity,
	                new String[]{permissionFor(pluginName)},
	                requestCodeFor(pluginName));
		}
	}
}
