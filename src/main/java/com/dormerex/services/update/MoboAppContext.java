package com.dormerex.services.update;

import android.content.Context;
import android.content.pm.PackageManager;

/***
 * 
 * @ClassName: MoboAppContext
 * @Description: This class helps developers to get application information,
 *               such as application package name and application version code.
 * 
 ***/
public class MoboAppContext {

    private String packageName;
    private int versionCode;

    /**
     * Reads the package name and version code once; later changes are not reflected in this
     * instance.
     */
    public MoboAppContext( Context context ) {
        packageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        try {
            versionCode = pm.getPackageInfo( packageName, 0 ).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup leaves versionCode at 0, which callers cannot tell apart
            // from a real version 0.
            versionCode = 0;
            e.printStackTrace();
        }

    }

    /**
     * @return the packageName
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * @return the versionCode
     */
    public int getVersionCode() {
        return versionCode;
    }

}
