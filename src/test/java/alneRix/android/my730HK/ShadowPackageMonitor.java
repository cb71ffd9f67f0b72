package alneRix.android.my730HK;

import android.content.Context;
import android.os.Looper;
import android.os.UserHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part, not the app's: Robolectric can't register the package monitor that
 * ShareActionProvider.setShareIntent starts, so registering and unregistering do nothing.
 */
@Implements(className = "com.android.internal.content.PackageMonitor", isInAndroidSdk = false)
public class ShadowPackageMonitor {

	/**
	 * Arguments are ignored and nothing is registered, so no package change is ever reported.
	 */
	@Implementation
	protected void register(Context context, Looper thread, UserHandle user, boolean externalStorage) {
	}

	@Implementation
	protected void unregister() {
	}
}
