/*
 * Takes a one-time snapshot of device information in the constructor: display width and height,
 * telephony country, operator, network type and phone type, and the Android ID. The getters only
 * return these stored values. Telephony failures are swallowed, which leaves those fields null or
 * 0 rather than stopping construction.
 */
package com.dormerex.services.update;

import android.Manifest;
import android.content.Context;
import android.os.Binder;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

/***
 * 
 * @ClassName: MoboDeviceContext
 * @Description: This class helps developers to get device information, device
 *               Id,Android Id,Country Code,Network Operator Name, display
 *               width,display height,netWork Type and phone Type.
 * 
 ****/
public class MoboDeviceContext {

    /**
     * The 320 and 480 defaults stand only until the constructor replaces them with the default
     * display's size.
     */
    private int width = 320;
    private int height = 480;

    private String countryCode;
    private String networkOperator;
    private String networkOperatorName;

    private int networkType;
    private int phoneType;

    private final String androidId;

    public MoboDeviceContext( Context context ) {

        final WindowManager wm = (WindowManager) context.getSystemService( Context.WINDOW_SERVICE );
        final Display d = wm.getDefaultDisplay();
        width = d.getWidth();
        height = d.getHeight();

        // Any exception from the telephony queries is caught. The string fields then stay null and
        // the int fields stay 0.
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService( Context.TELEPHONY_SERVICE );
            // With no telephony service, the telephony fields also keep their null and 0 values.
            if (tm != null) {
                countryCode = tm.getNetworkCountryIso();
                networkOperator = tm.getNetworkOperator();
                networkOperatorName = tm.getNetworkOperatorName();
                networkType = tm.getNetworkType();
                phoneType = tm.getPhoneType();
            }
        } catch (Exception ex) {
            // ignore.. not a big deal
        }

        // Can be null. The getters below substitute a fixed placeholder in that case.
        androidId = Settings.Secure.getString( context.getContentResolver(), Settings.Secure.ANDROID_ID );

        context.checkPermission( Manifest.permission.ACCESS_FINE_LOCATION, Binder.getCallingPid(),
                Binder.getCallingUid() );

    }

    /**
     * A static lookup that needs no instance. It returns whatever the settings query gives, with
     * no placeholder substitution.
     */
    public static String getDeviceId( Context context ) {
        return Settings.System.getString( context.getContentResolver(), Settings.Secure.ANDROID_ID );
    }

    /**
     * Returns the same value as getAndroidId: the stored ID, or "ANDROID_SIMULATOR_0" when it is
     * null.
     */
    public String getDeviceId() {
        return androidId == null ? "ANDROID_SIMULATOR_0" : androidId;
    }

    public String getAndroidId() {
        return androidId == null ? "ANDROID_SIMULATOR_0" : androidId;
    }

    /**
     * @return the countryCode
     */
    public String getCountryCode() {
        return countryCode;
    }

    /**
     * @return the networkOperator
     */
    public String getNetworkOperator() {
        return networkOperator;
    }

    /**
     * @return the networkOperatorName
     */
    public String getNetworkOperatorName() {
        return networkOperatorName;
    }

    /**
     * @return the networkType
     */
    public int getNetworkType() {
        return networkType;
    }

    /**
     * @return the phoneType
     */
    public int getPhoneType() {
        return phoneType;
    }

    /**
     * @return the displayHeight
     */
    public int getDisplayHeight() {
        return height;
    }

    /**
     * @return the displayWidth
     */
    public int getDisplayWidth() {
        return width;
    }

}
