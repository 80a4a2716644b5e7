package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Runtime permission calls of the framework. Before Android 6 permissions are granted at install.
 */
public final class PermissionHelper {
	/**
	 * Returns PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1).
	 */
	public static int checkPermission(Context context, String permission) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			return PackageManager.PERMISSION_GRANTED;
		return context.checkSelfPermission(permission);
	}

	/**
	 * Asks for the permissions with request code 6, which onRequestPermissionsResult receives.
	 */
	public static void requestPermissions(Activity activity, String[] permissions) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			activity.requestPermissions(permissions, 6);
	}
}
