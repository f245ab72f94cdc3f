/*
 * Reports whether the device has a usable network by reading the active network from
 * ConnectivityManager. A missing service or no active network gives false, and an active,
 * available network gives true. Any exception also gives true, so callers go ahead rather than
 * stop.
 */
package net.obbelor.teacher.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import net.obbelor.teacher.R;

public class NetWorkUtils {


    /**
     * 检测网络是否连接
     *
     * @param mContext
     * @return
     */

    public static boolean isNetConnect(Context mContext) {
        try {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm != null) {
                NetworkInfo netWrokInfo = cm.getActiveNetworkInfo();
                if (netWrokInfo != null && netWrokInfo.isAvailable()) {

                    // On a mobile connection whose extra info equals "cmwap" in any case, a toast
                    // is shown but the result stays true, and a toast that throws is only logged.
                    if (netWrokInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
                        if (!Utils.isEmptyString(netWrokInfo.getExtraInfo())) {
                            if (netWrokInfo.getExtraInfo().equalsIgnoreCase("cmwap")) {
                                try {
                                    Toast.makeText(mContext, R.string.check_CMWAP, Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    Log.e("", "", e);
                                }
                            }
                        }
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            Log.w("", "Skip it!", e);
            return true;
        }
        return false;
    }


}
