/*
 * Initializes a third-party SDK once, and only in the main process. onCreate reads the app key
 * from the manifest meta-data and throws if it is absent or empty. Then, under a class lock, it
 * creates the d_2 singleton, stores it in c.c.a.a_2.a, copies the key into it and into its
 * InitHandler, and posts a message with what 1 to that handler. isMainProcess compares this
 * process's name with the package name, so secondary processes skip all of this.
 */
package com.share.share;

import a.a.d_2;
import app.executor.InitHandler;

import android.app.ActivityManager;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import c.j.a.a_2;

import java.util.List;

/**
 * 用于初始化OpenInstall SDK
 *
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        a_2.e = false;

        if (isMainProcess()) {
            // 从 AndroidManifest.xml 的 meta-data 中读取 AppKey
            Object appKeyValue = null;
            try {
                // NameNotFoundException is swallowed, leaving the value null, which then reaches
                // the empty-key throw below.
                ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    Bundle metaData = applicationInfo.metaData;
                    if (metaData != null) {
                        appKeyValue = metaData.get("com.openinstall.APP_KEY");
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
            String appKey;
            if (appKeyValue != null) {
                try {
                    // Bundle.get returns whatever type the manifest held, for example an Integer
                    // for a numeric value, and String.valueOf turns it into text.
                    appKey = String.valueOf(appKeyValue);
                } catch (Exception e) {
                    appKey = "";
                }
            } else {
                appKey = "";
            }
            if (TextUtils.isEmpty(appKey)) {
                // Throwing from Application.onCreate stops the process from starting, so a missing
                // key fails at launch rather than later.
                throw new IllegalArgumentException("\u8bf7\u5728AndroidManifest.xml\u4e2d\u914d\u7f6eOpenInstall\u63d0\u4f9b\u7684AppKey");
            }
            // 只初始化一次
            synchronized (c.c.a.a_2.class) {
                // The flag set at the end makes later entries skip the block; an already-set
                // c.c.a.a_2.a also skips the setup but still sets the flag.
                if (!c.c.a.a_2.b) {
                    if (c.c.a.a_2.a == null) {
                        if (d_2.c == null) {
                            // Double-checked creation under d_2's own lock, so at most one
                            // instance is made even if another thread creates it at the same time.
                            synchronized (d_2.class) {
                                if (d_2.c == null) {
                                    d_2.c = new d_2(this);
                                }
                            }
                        }
                        d_2 installManager = d_2.c;
                        c.c.a.a_2.a = installManager;
                        InitHandler initHandler = installManager.a;
                        initHandler.appKey = appKey;
                        // The key is written to both places before the message is sent, so the
                        // code handling what 1 can already read it.
                        installManager.b.g.f = appKey;
                        Message message = Message.obtain();
                        message.what = 1;
                        initHandler.sendMessage(message);
                    }
                    c.c.a.a_2.b = true;
                }
            }
        }
    }

    /**
     * 判断是否是主进程
     *
     * @return 是否是主进程
     */
    private boolean isMainProcess() {
        final int pid = Process.myPid();
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses =
                activityManager.getRunningAppProcesses();
        // The first entry whose pid matches decides; if none matches, the result is false and
        // initialization is skipped. A secondary process named like the package plus a suffix
        // fails the comparison.
        for (ActivityManager.RunningAppProcessInfo process : runningProcesses) {
            if (process.pid == pid) {
                return getApplicationInfo().packageName.equals(process.processName);
            }
        }
        return false;
    }
}
