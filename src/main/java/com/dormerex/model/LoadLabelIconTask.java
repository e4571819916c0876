/*
 * Loads an installed app's label and icon off the main thread and caches them in LabelIcon under
 * the package name, then writes them into the LocalAppInfo on the main thread. A static registry
 * hands out one unstarted task per package key, so repeated requests made before execution share
 * that task.
 */
package com.dormerex.model;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.SparseArray;

final class LoadLabelIconTask extends AsyncTask<Void, Void, LabelIcon> {
    
    private final PackageManager mPackageManager;
    
    private final LocalAppInfo mLocalAppInfo;
    
    /**
     * Keyed by the hash code of the package name, so two names with equal hashes share one slot
     * and the newer task replaces the older one.
     */
    private static SparseArray<LoadLabelIconTask> sTasks 
            = new SparseArray<LoadLabelIconTask>();
    
    /**
     * Returns the task recorded for this package while it is unstarted, or else creates and records
     * a new, unstarted one for this appInfo.
     */
    static LoadLabelIconTask get(final PackageManager pm, final LocalAppInfo appInfo) {
        final int key = appInfo.getPackageName().hashCode();
        LoadLabelIconTask task = sTasks.get(key);
        // A running or finished AsyncTask cannot be executed again, so only a PENDING one is
        // reused.
        if (task == null || task.getStatus() != Status.PENDING) {
            task = new LoadLabelIconTask(pm, appInfo);
            sTasks.put(key, task);
        }
        return task;
    }
    
    private LoadLabelIconTask(final PackageManager pm, final LocalAppInfo localAppInfo) {
        this.mPackageManager = pm;
        this.mLocalAppInfo = localAppInfo;
    }

    @Override
    protected LabelIcon doInBackground(Void... params) {
        final PackageManager pm = mPackageManager;
        
        final ApplicationInfo app = mLocalAppInfo.getApplicationInfo();
        LabelIcon result = new LabelIcon();
        result.label = app.loadLabel(pm);
        result.icon = app.loadIcon(pm);
        LabelIcon.put(app.packageName, result);
        
        return result;
    }

    @Override
    protected void onPostExecute(LabelIcon result) {
        mLocalAppInfo.setAppName(result.label);
        mLocalAppInfo.setIcon(result.icon);
    }

}
