/*
 * Turns one update entry from the server into a ShowInfo and decides which prompt, if any, to
 * show. showUpdate parses the JSON, and update compares the installed version with the target. A
 * forced update then goes to the force, expired or remind dialog, while an optional one must pass
 * the frequency gate before it shows a dialog or a notification. The private methods rely on
 * showUpdate having first set the context, the parsed entry and the static config.
 */
package com.dormerex.services.update.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.dormerex.services.update.MoboLog;
import com.dormerex.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateShow {
    private static final String TAG = "UpdateShow";
    public static String sCurrentAppName;
    private Context mContext;
    private JSONObject mJsonObject;
    /**
     * Static, so it is shared by every instance and overwritten by each showUpdate call.
     */
    private static ShowInfo configInfo;

    /**
     * Null or empty data does nothing. Malformed JSON is logged and nothing is shown.
     */
    public void showUpdate(Context context,String data) {
        try {
            mContext = context;
            if(!StringUtil.isNullOrEmpty(data)){
                mJsonObject = new JSONObject(data);
                sCurrentAppName = UpdateReminder.getCurrentAppName(mContext);
                configInfo = getConfig();
                update();
            }
        } catch (JSONException e) {
            MoboLog.e(TAG, "error: " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Nothing happens when the target version is already installed. A forced update with Expired 0
     * opens the force dialog at once. With a nonzero Expired it shows the remind dialog until the
     * stored deadline passes, then the expired dialog.
     */
    private void update() {
        if(!isNewestVersion()){
            if (configInfo.isForceUpdate) {
                if(configInfo.forceExpired==0){
                    try {
                        UpdateReminder.forceDialog(mContext,configInfo);
                    }catch (Exception e) {
                        MoboLog.e(TAG, "error: " + e.toString());
                    }
                }else{
                    if(isUpdateExpired()){
                        SharedPreferences sp = mContext.getSharedPreferences("update_service_config", 0);
                        // The offered version code and entry id are saved before the dialog opens;
                        // each defaults to 0 when it is missing.
                        sp.edit().putInt("uV", mJsonObject.optInt("UVersionCode",0)).commit();
                        sp.edit().putInt("uId", mJsonObject.optInt("Id",0)).commit();
                        try {
                            UpdateReminder.expiredDialog(mContext,configInfo);
                        }catch (Exception e) {}
                    }else {
                        SharedPreferences sp = mContext.getSharedPreferences("update_service_config", 0);
                        sp.edit().putInt("uV", mJsonObject.optInt("UVersionCode",0)).commit();
                        sp.edit().putInt("uId", mJsonObject.optInt("Id",0)).commit();
                        try {
                            UpdateReminder.remindDialog(mContext,configInfo);
                        }catch (Exception e) {}
                    }
                }
            }else {
                show();
            }
        }
    }
    
    /**
     * The first call stores now plus Expired seconds as the deadline and returns false; later
     * calls compare against that stored value. Example: Expired 3600, first seen at second 1000,
     * stores 4600, so a call at 5000 returns true. The deadline is never cleared here, so later
     * entries reuse it.
     */
    private boolean isUpdateExpired() {
        long millis = System.currentTimeMillis();
        long now = millis / 1000;
        MoboLog.i(TAG, now+"");
        SharedPreferences sp = mContext.getSharedPreferences("update_service_config", 0);
        long begintime = sp.getLong("expired time", 0);
        long endTime=0;
        if(begintime==0){
            endTime = now+configInfo.forceExpired;
            sp.edit().putLong("expired time", endTime).commit();
            return false;
        }else {
            if(now>=begintime){
                return true;
            }else {
                return false;
            }
        }
    }

    /**
     * True when the package is installed with a version code of at least packageCode. A package
     * that is not installed makes getPackageInfo throw, which yields false.
     */
    private boolean isPackageInstalled(String packagename,int packageCode) {
        boolean isInstall = false;
        try {
            PackageInfo packInfo = mContext.getPackageManager().getPackageInfo(packagename, 0);
            if(packInfo.versionCode>=packageCode){
                isInstall = true;
            }else{
                isInstall = false;
            }
            return  isInstall;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Checks the entry's PackageName, or this app's own package when that is empty, against
     * UpdateToVersionCode. A missing UpdateToVersionCode reads as 0, so any installed version then
     * counts as newest.
     */
    private boolean isNewestVersion() {
        boolean isInstall=false;
        String packageName=configInfo.currentPackageName;
        if(StringUtil.isNullOrEmpty(packageName)){
            packageName=mContext.getPackageName();
        }
        int updateToVersionCode=configInfo.promoteVersionCode;
        if(isPackageInstalled(packageName,updateToVersionCode)){
            isInstall=true;
        }else{
            isInstall=false;
        }
        return isInstall;
    }

    /**
     * The saved version code and id are written only when the frequency gate passes. ShowModel "0"
     * opens the remind dialog; any other value posts a notification.
     */
    private void show() {
        if(UpdateReminder.checkFrequency(mContext,configInfo)){
            SharedPreferences sp = mContext.getSharedPreferences("update_service_config", 0);
            sp.edit().putInt("uV", mJsonObject.optInt("UVersionCode",0)).commit();
            sp.edit().putInt("uId", mJsonObject.optInt("Id",0)).commit();
            if(configInfo.showModel.equals("0")){
                try {
                    UpdateReminder.remindDialog(mContext,configInfo);
                }catch (Exception e) {}
            }else{
                UpdateReminder.showNotification(mContext,configInfo);
            }
        }
    }

    /**
     * Missing fields take the defaults shown, e.g. Frequency "0", ShowNumber 10 and IsShowCheckBox
     * true. Title and content come from Title and UpdateNote for ShowModel "0", and from
     * NotificationTitle and NotificationText for "1". Any other model leaves them unset here.
     */
    private ShowInfo getConfig() {
        ShowInfo config = new ShowInfo();
        if (mJsonObject != null) {
            config.downloadUrl = mJsonObject.optString("DownloadUrl");
            config.cancelText = mJsonObject.optString("CancelBtnTxt");
            config.okText = mJsonObject.optString("OkBtnTxt");
            config.showModel = mJsonObject.optString("ShowModel","0");
            config.isForceUpdate = mJsonObject.optBoolean("ForceUpdate",false);
            config.isShowCheckBox = mJsonObject.optBoolean("IsShowCheckBox",true);
            config.promotePackageName = mJsonObject.optString("UpdateToPackageName");
            config.promoteVersionCode = mJsonObject.optInt("UpdateToVersionCode");
            config.currentPackageName = mJsonObject.optString("PackageName");
            config.forceExpired = mJsonObject.optLong("Expired");
            config.frequency = mJsonObject.optString("Frequency","0");
            config.limitTimes = mJsonObject.optInt("ShowNumber",10);
            if(config.showModel.equals("0")){
                config.title = mJsonObject.optString("Title");
                config.content = mJsonObject.optString("UpdateNote");
            }else if(config.showModel.equals("1")){
                config.title = mJsonObject.optString("NotificationTitle");
                config.content = mJsonObject.optString("NotificationText");
            }
        }
        return config;
    }

}
