/*
 * Defines the preference file names and the key strings for the client, policy, update, promotion
 * and other stored service settings. It opens those files as app-private SharedPreferences. It
 * also downloads an image URL into a Bitmap with a blocking network read. Configuration classes
 * call getPreferences with one of these file names and read values under these keys.
 */
package com.dormerex.services.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dormerex.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/***
 * 
 * @ClassName: MoboPreferences
 * @Description: store the server side returns information,such as clientGuid,
 *               policyId , policyVersion, record information and keys for
 *               signature.
 * 
 ***/
public class MoboPreferences {

    private static String TAG = "PreferenceHelper";
    /**
     * Private file name used by the one-argument getPreferences; the other files are opened by
     * name.
     */
    private static final String PREF_FILE = "localConfig";
    public static final String UPDATE_PREF_FILE = "update_service_config";
    public static final String PROMOTE_PREF_FILE = "promote_service_config";
    public static final String KEY_CLIENT_GUID = "client_guid";
    public static final String LAST_CHECKUPDATE_TIME_KEY = "last_checkupdate_time";
    public static final String KEY_POLICY_ID = "policyId";
    public static final String KEY_POLICY_VERSION = "policyVersion";
    public static final String KEY_RECORD_RESULT = "recordResult";
    public static final String KEY_UPDATESERVICE_KEY = "update_key";
    public static final String KEY_EXPIRE_TIME = "expire_time";
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 milliseconds, which is one day. That fits in int arithmetic
     * before widening to long, since it is below 2^31.
     */
    public static final long UPDATE_INTERVAL = 24 * 60 * 60 * 1000;
    public static final long CHECK_INTERVAL = 24 * 60 * 60 * 1000;

    public static final String KEY_UPDATE_CONFIG = "update_config";
    public static final String KEY_PROMOTE_CONFIG = "promotion_config";
    public static final String KEY_ALPHA_KEY = "alpha_key";
    public static final String KEY_KEY = "key";

    /**
     * Several KEY_ and PARAMETER_ constants share a value, for example KEY_POLICY_ID and
     * PARAMETER_POLICY_ID. Either one then reads the same entry. KEY_RECORD_RESULT
     * ("recordResult") and PARAMETER_RECORD_RESULT ("record_result") differ, so they name separate
     * entries and cannot be swapped.
     */
    public static final String PARAMETER_KEY = "key";

    public static final String PARAMETER_UPDATE_SERVICE_KEY = "update_key";

    public static final String PARAMETER_UPDATED_TIME = "updated_time";

    public static final String PARAMETER_UPDATE_CONFIG = "update_config";

    public static final String PARAMETER_UPDATE_ID = "uId";

    public static final String PARAMETER_UPDATE_VERSION = "uV";

    public static final String PARAMETER_PROMOTE_SERVICE_KEY = "promote_key";

    public static final String PARAMETER_PROMOTE_CONFIG = "promotion_config";

    public static final String PARAMETER_ALPHA_KEY = "alpha_key";

    public static final String PARAMETER_CLIENT_GUID = "client_guid";

    public static final String PARAMETER_POLICY_VERSION = "policyVersion";

    public static final String PARAMETER_POLICY_ID = "policyId";

    public static final String PARAMETER_RECORD_RESULT = "record_result";

    public static final String PARAMETER_PROMOTE_ID = "pId";

    public static final String PARAMETER_PROMOTE_VERSION = "pV";

    public static final String PARAMETER_EXPIRE_TIME = "expired";

    public static final String PARAMETER_UPDATE_SERVICES = "updateSerives";

    public static final String PARAMETER_FULL_SCREEN_KEY = "full_key";

    public static final String PARAMETER_FULL_SCREEN_CONFIG = "full_config";

    public static final String PARAMETER_DEFAULT_AD_ICON = "defaultAdIcon";

    public static final String PARAMETER_DEFAULT_AD_CONTENT = "defaultAdContent";

    public static final String PARAMETER_ABOUT_KEY = "about_key";
    public static final String PARAMETER_ABOUT_CONFIG = "about_config";

    public static final String PARAMETER_SPEICAL_CONFIG = "speical_config";

    public static final String PARAMETER_IS_SHOW_DEFAULT_AD = "isShowDefaultAd";

    public static final String PARAMETER_IS_TEST_MODE = "isTestMode";

    /**
     * Opens the localConfig file in MODE_PRIVATE, so only this app can read it.
     */
    public static SharedPreferences getPreferences( Context context ) {
        SharedPreferences settings = context.getSharedPreferences( PREF_FILE, Context.MODE_PRIVATE );
        return settings;
    }

    /**
     * Same as the one-argument form, but for any named file, such as UPDATE_PREF_FILE or
     * PROMOTE_PREF_FILE.
     */
    public static SharedPreferences getPreferences( Context context, String fileName ) {

        SharedPreferences settings = context.getSharedPreferences( fileName, Context.MODE_PRIVATE );
        return settings;
    }

    /**
     * Always asks for the connection cache to be used.
     */
    public static Bitmap getIcon( String iconURL ) {

        return fetchImage( iconURL, true );
    }

    /**
     * Returns null without any network access when the URL is null. A malformed URL throws
     * MalformedURLException, an IOException, so it is logged and gives null. A stream
     * BitmapFactory cannot decode also gives null.
     */
    private static Bitmap fetchImage( String imageURL, boolean useCaches ) {
        Bitmap result = null;
        if (imageURL != null) {
            InputStream is = null;
            try {
                URL url = new URL( imageURL );

                // The caller decides whether the connection cache is used.
                URLConnection conn = url.openConnection();
                // Zero connect and read timeouts mean wait without limit, so the call can block
                // indefinitely and must run off the UI thread.
                conn.setConnectTimeout( 0 );
                conn.setReadTimeout( 0 );
                conn.setUseCaches( useCaches );

                conn.connect();

                is = conn.getInputStream();
                result = BitmapFactory.decodeStream( is );
            } catch (IOException e) {
                Log.w( TAG, "Problem getting image:  " + imageURL, e );

            } finally {
                // The stream is closed on every path once it has been opened. A failure while
                // closing is ignored and does not change the returned bitmap.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {

                    }
                }
            }
        }
        return result;
    }

}
