/*
 * Static helpers around an Android Context. One joins the base URL string resource with an
 * endpoint's string resource. One reports whether the active network is connected. One reads the
 * device's ANDROID_ID from secure settings.
 */
package code.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.teldebex.megainfomatix.R;

public class Utils {

    /**
     * The endpoint's name (a string resource) after the base URL setting.
     */
    public static String getCompleteApiUrl(Context context, int stringResId) {
        return context.getString(R.string.base_url) + context.getString(stringResId);
    }

    public static boolean isNetworkConnectedMainThred(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null ConnectivityManager counts as no network instead of throwing.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
