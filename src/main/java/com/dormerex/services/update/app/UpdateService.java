/*
 * Runs one update check in the background. A caller starts the service through the static
 * checkUpdate, and onStart launches a worker thread. That thread fetches an encrypted
 * configuration from the update server, decrypts it with a key from the reply and the device id,
 * and posts the first entry to a Handler. The Handler hands the entry to UpdateShow, which decides
 * what to show, and then stops the service. The context given to checkUpdate is stored before
 * startService is called and is used for all later work.
 */
package com.dormerex.services.update.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.dormerex.services.update.MoboAppContext;
import com.dormerex.services.update.MoboConfigurationContext;
import com.dormerex.services.update.MoboDeviceContext;
import com.dormerex.services.update.MoboHttpClient;
import com.dormerex.services.update.MoboLog;
import com.dormerex.services.update.MoboPreferences;
import com.dormerex.services.update.MoboRequestParams;
import com.dormerex.services.update.MoboSecurityUtil;
import com.dormerex.util.StringUtil;

import java.net.URLEncoder;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateService extends Service {
    /**
     * Only read in onStart; while it is true, each start request just stops the service.
     */
    private static boolean isDisplay = false;
    /**
     * Set by the static checkUpdate; every network, preference and UI call below uses it instead
     * of the service's own context.
     */
    private static Context mContext;

    /**
     * Request URL pattern: server base, the fixed cmd parameter, then the URL-encoded encrypted
     * query string as sig.
     */
    private static final String SERVER_TEMP = "%s/api/api.ashx?%s&sig=%s";
    private static final String CMD_TEMP = "Multi";
    private static final String PARAMS_TEMP = "cmd=" + CMD_TEMP;

    private static String TAG = "Service";
    /**
     * Non-null while a check is running, so a repeated start request stops the service instead of
     * starting a second check. The runnable resets it to null.
     */
    private Thread thread;
    
    private static final int STOP_SERVICE_MESSAGE = 0;
    private static final int HAVE_UPDATE_MESSAGE = 1;
    private static final int HAVE_PROMOTE_MESSAGE = 2;

    public static void checkUpdate(Context _context) {
        mContext = _context;
        _context.startService(new Intent(_context, UpdateService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        thread = null;
    }

    /**
     * Worker body: the whole network check runs here, off the main thread, and then the service
     * stops itself.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            manageCheckIntervalTimer();
            thread = null;
            UpdateService.this.stopSelf();
        }
    };

    Timer checkTimer = null;
    long expired = 0;

    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (thread == null && !isDisplay) {
            thread = new Thread(runnable);
            thread.start();
        } else {
            stopSelf();
        }
    }

    /**
     * A missing key and a JSON null both yield defValue, because isNull is true for both.
     */
    private String getOptString(JSONObject jsonObject, String name, String defValue) {
        String value = defValue;
        if (!jsonObject.isNull(name)) {
            value = jsonObject.optString(name, defValue);
        }
        return value;
    }

    /**
     * Builds the request from device, app and local configuration, fetches and parses the reply,
     * then applies the update_config rules below. Any failure is printed, and the service is still
     * stopped.
     */
    private void manageCheckIntervalTimer() {
        MoboConfigurationContext localConfig;
        MoboDeviceContext deviceContext;
        MoboAppContext appContext;
        MoboRequestParams params;

        try {
            localConfig = new MoboConfigurationContext(mContext);
            deviceContext = new MoboDeviceContext(mContext);
            appContext = new MoboAppContext(mContext);

            params = new MoboRequestParams(deviceContext, appContext, localConfig);
            MoboLog.d(TAG, "Client Guid is:" + localConfig.getClientGuid());
            String sig = params.getQueryString();
            MoboLog.d(TAG, "Sig is:" + sig);
            // The plain query string is encrypted with the command name and sent URL-encoded as
            // sig. The server base comes from the "dormerex.update.server" system property when
            // that property is set.
            sig = MoboSecurityUtil.encrypt(sig, CMD_TEMP);
            MoboLog.d(TAG, sig);
            String requestUrl = String.format(SERVER_TEMP, System.getProperty("dormerex.update.server", "https://updates.example"), PARAMS_TEMP, URLEncoder.encode(sig, "UTF-8"));
            MoboLog.d(TAG, "Request Url:" + requestUrl);

            MoboHttpClient httpClient = new MoboHttpClient();
            String result = httpClient.get(requestUrl).asString();
            MoboLog.i(TAG, "Jsong:" + result);
            JSONObject jsonObject = new JSONObject(result);
            String updateConfig = getOptString(jsonObject, "update_config", null);
            MoboLog.i(TAG, "updateConfig:" + updateConfig);
            // getLong throws when "key" is absent, which ends the check before any preference is
            // changed.
            long updateKey = jsonObject.getLong("key");
            
            SharedPreferences updatePreferences = MoboPreferences.getPreferences(mContext, "update_service_config");
            SharedPreferences.Editor updateEditor = updatePreferences.edit();

            // "0": reuse the saved config; other value: check it and save it; empty: clear the saved config
            if (!StringUtil.isNullOrEmpty(updateConfig)) {
                if (!updateConfig.equals("0")) {
                    // The fresh config is passed to checkUpdate before it is saved. Because
                    // checkUpdate catches its own errors, a config that fails to decrypt is still
                    // stored along with its key.
                    checkUpdate(updateConfig, updateKey, mContext);
                    updateEditor.putString("update_config", updateConfig).commit();
                    updateEditor.putLong("update_key", updateKey).commit();
                } else {
                    // With no saved config this reads null, and checkUpdate then does nothing.
                    updateConfig = updatePreferences.getString("update_config", null);
                    updateKey = updatePreferences.getLong("update_key", 0);
                    checkUpdate(updateConfig, updateKey, mContext);
                }
            } else {
                updatePreferences.edit().putString("update_config", null).commit();
                updatePreferences.edit().putLong("update_key", 0).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.stopSelf();
    }

    /**
     * Created with the no-argument constructor while the service object is built, so it is bound
     * to that thread's looper. As a result, showUpdate runs there and not on the worker thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case STOP_SERVICE_MESSAGE:
                UpdateService.this.stopSelf();
                break;
            case HAVE_UPDATE_MESSAGE:
                MoboLog.i(TAG, "Show Update");
                UpdateService.this.showUpdate(msg.obj);
                break;
            // Promote messages are only logged.
            case HAVE_PROMOTE_MESSAGE:
                MoboLog.i(TAG, "Show Promote");
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Decrypts with the given key and this device's id, parses the result as a JSON array, and
     * posts only its first object. A null, empty or unparseable config, or an empty array, posts
     * nothing, and the worker's stopSelf then ends the service.
     */
    public void checkUpdate(String updateConfig, long updKey, Context context) {
        if (null != updateConfig) {
            MoboLog.d(TAG, "updateConfig:" + updateConfig);
            JSONArray arr;
            JSONObject jObject;
            try {
                MoboDeviceContext deviceContext = new MoboDeviceContext(context);
                String uid = deviceContext.getDeviceId();
                updateConfig = MoboSecurityUtil.decrypt(updateConfig, updKey, uid);
                MoboLog.d(TAG, "updateConfig:" + updateConfig);
                if (StringUtil.isNullOrEmpty(updateConfig))
                    return;
                arr = new JSONArray(updateConfig);
                if (arr.length() > 0) {
                    try {
                        jObject = arr.getJSONObject(0);
                        MoboLog.i(TAG, "Send Message");
                        Message msg = new Message();
                        msg.what = HAVE_UPDATE_MESSAGE;
                        msg.obj = jObject;
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                    }
                } else {
                    return;
                }
            } catch (Exception e1) {
                MoboLog.e(TAG, "Check Update Exception:" + e1);
            }
        }
    }

    public void showUpdate(Object jsonObject) {
        if (null != jsonObject) {
            try {
                UpdateShow updateShow = new UpdateShow();
                JSONObject jObject = (JSONObject) jsonObject;
                updateShow.showUpdate(mContext, jObject.toString());
                // Stops the service only when no further update message is queued, so each queued
                // entry is shown first.
                if (!handler.hasMessages(HAVE_UPDATE_MESSAGE)) {
                    handler.sendEmptyMessage(STOP_SERVICE_MESSAGE);
                }
            } catch (Exception e) {
                MoboLog.e(TAG, "Show Update Exception:" + e);
            }
        }
    }
}
