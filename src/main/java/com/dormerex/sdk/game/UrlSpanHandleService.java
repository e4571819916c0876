/*
 * Sends an incoming request's data URI to whatever activity handles ACTION_VIEW for it when the
 * package named by DORMEREX_CLIENT_PKGNAME is installed, or opens DownloadMobosuqareActivity
 * otherwise. onStart checks installation through isDormerexClientExist, starts one activity, then
 * stops the service.
 */
package com.dormerex.sdk.game;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;

import java.util.List;

public class UrlSpanHandleService extends Service {

    public static final String DORMEREX_CLIENT_PKGNAME = "com.dormerex.market.hottest";

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service only works through start requests.
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        boolean dormerexClientExists = isDormerexClientExist(DORMEREX_CLIENT_PKGNAME);
        if (dormerexClientExists) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a Service
            // context rather than an Activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setData(intent.getData());
            startActivity(i);
        } else {
            Intent i = new Intent(this, DownloadMobosuqareActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
        // Each start is handled once and the service ends, so nothing stays running between
        // requests.
        stopSelf();
    }

    private boolean isDormerexClientExist(String dormerexPkgName) {
        boolean dormerexExisted = false;
        PackageManager pm = getPackageManager();
        // Only installed packages are listed; one uninstalled with its data kept counts as absent.
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        // Linear scan by exact package name; it stops at the first match.
        for (int i = 0, j = packages.size(); i < j; i++) {
            PackageInfo packageInfo = packages.get(i);
            if (dormerexPkgName.equals(packageInfo.packageName)) {
                dormerexExisted = true;
                break;
            }
        }
        return dormerexExisted;
    }
}
