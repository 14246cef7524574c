/*
 * Stand-in for the device maker's app-update service SDK (com.vivo.upgradelibrary.UpgrageModleHelper),
 * an app-store service that is absent here. The service's newest version is a setting: the Java
 * system property "upgrade.newest.versionCode" (and "upgrade.newest.versionName" for its name);
 * unset, the service serves nothing newer. A query compares it with the app's own version code
 * and answers on the main thread. A download asks the app store for the app's page and installs
 * nothing.
 */
package com.vivo.upgradelibrary;

import android.app.ActivityThread;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.vivo.upgradelibrary.common.bean.Identifier;
import com.vivo.upgradelibrary.common.log.UpgradeLogger;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

public class UpgrageModleHelper {

    public static final String NEWEST_VERSION_CODE = "upgrade.newest.versionCode";
    public static final String NEWEST_VERSION_NAME = "upgrade.newest.versionName";
    private static final String TAG = "UpgrageModleHelper";
    private static final UpgrageModleHelper sInstance = new UpgrageModleHelper();

    /** Receives the answer of a query. */
    public interface OnUpgradeQueryListener {
        void onUpgradeQueryResult(AppUpdateInfo appUpdateInfo);
    }

    /** Asked to close the app when an update the app must take is refused. */
    public interface OnExitApplicationCallback {
        void onExitApplication();
    }

    /** Installs a downloaded package in the background; true when it did. */
    public interface BackInstallListener {
        boolean installPackage(String apkPath);
    }

    private Handler mHandler;
    private Application mApplication;
    private Identifier mIdentifier;
    private BackInstallListener mBackInstaller;
    private Runnable mPendingQuery;

    public static UpgrageModleHelper getInstance() {
        return sInstance;
    }

    public void initialize(Application application, Identifier identifier) {
        mApplication = application;
        mIdentifier = identifier;
        UpgradeLogger.log(TAG, "initialize " + application.getPackageName());
    }

    /** True once initialised for the application now running. */
    public boolean isInited() {
        return mApplication != null && mApplication == ActivityThread.currentApplication();
    }

    public void registerBackInstaller(BackInstallListener backInstaller) {
        mBackInstaller = backInstaller;
    }

    public void doQueryProgress(UpgradeConfigure configure, OnUpgradeQueryListener listener,
                                OnExitApplicationCallback exitCallback) {
        doStopQuery();
        UpgradeLogger.log(TAG, "query for vaid " + mIdentifier.getVaid() + ", " + configure);
        final AppUpdateInfo info = query();
        mPendingQuery = new Runnable() {
            @Override
            public void run() {
                mPendingQuery = null;
                if (listener != null) {
                    listener.onUpgradeQueryResult(info);
                }
            }
        };
        mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(mPendingQuery);
    }

    public void doDownloadProgress(AppUpdateInfo appUpdateInfo, OnExitApplicationCallback exitCallback) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + mApplication.getPackageName()))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mApplication.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            UpgradeLogger.logException(TAG, "no app store for " + appUpdateInfo.vername, e);
        }
    }

    public void doStopQuery() {
        if (mPendingQuery != null) {
            mHandler.removeCallbacks(mPendingQuery);
            mPendingQuery = null;
        }
    }

    /** Nothing downloads here (the app store does), so there is nothing to stop. */
    public void tryStopDownload() {
        UpgradeLogger.log(TAG, "tryStopDownload: no download running");
    }

    public void onMainActivityDestroy() {
        doStopQuery();
    }

    private AppUpdateInfo query() {
        AppUpdateInfo info = new AppUpdateInfo();
        try {
            PackageInfo own = mApplication.getPackageManager().getPackageInfo(mApplication.getPackageName(), 0);
            info.vercode = own.getLongVersionCode();
            info.vername = own.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            UpgradeLogger.logException(TAG, "own package not found", e);
        }
        Long newest = Long.getLong(NEWEST_VERSION_CODE);
        if (newest != null && newest > info.vercode) {
            info.needUpdate = true;
            info.vercode = newest;
            info.vername = System.getProperty(NEWEST_VERSION_NAME, String.valueOf(newest));
        }
        UpgradeLogger.log(TAG, "newest " + info.vername + " (" + info.vercode + "), update " + info.needUpdate);
        return info;
    }
}
