/*
 * Base Handler for stat uploads. Its constructor attaches shared DeviceInfo, AppStore and
 * IdManager singletons, creating each only if absent, and takes two executors from subclass
 * factories. updateConfig merges a server reply into the shared ConfigData, persists it and
 * notifies listeners, then stores a changed install id. buildParams assembles request parameters
 * once and refreshes installId on every call.
 */
package app.executor;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ThreadPoolExecutor;

import app.DeviceInfo;
import app.InitGate;
import app.PrefsProvider;
import app.config.ConfigData;
import app.id.IdManager;
import app.store.AppStore;

public abstract class StatHandler extends Handler {

    /**
     * 异步线程池
     */
    public ThreadPoolExecutor executor;

    /**
     * 工作线程池
     */
    public ThreadPoolExecutor taskExecutor;

    //上下文
    public Context context;

    //设备信息收集
    public DeviceInfo deviceInfo;

    //appKey
    public String appKey;

    public AppStore cache;

    //服务端返回的配置
    public ConfigData config;

    //网络检测器
    public InitGate networkChecker;

    //偏好存储
    public PrefsProvider prefsProvider;

    //安装Id获取和存储定义
    public IdManager installStore;

    //数据请求参数
    public Map params;


    public StatHandler(Context context, Looper looper, final InitGate networkChecker, PrefsProvider prefsProvider, ConfigData config) {
        super(looper);
        this.context = context;
        this.networkChecker = networkChecker;
        // Both factories run inside this super constructor, before any subclass field initializers
        // or constructor body.
        this.executor = createExecutor();
        this.taskExecutor = createWorkerExecutor();
        this.config = config;
        this.prefsProvider = prefsProvider;
        // Locking on DeviceInfo.lock makes concurrent constructors share one instance, built from
        // the application context.
        synchronized (DeviceInfo.lock) {
            if (DeviceInfo.instance == null) {
                DeviceInfo.instance = new DeviceInfo(context.getApplicationContext());
            }
        }
        deviceInfo = DeviceInfo.instance;

        // The unlocked check skips the lock once an instance exists, and the locked recheck lets
        // only the first caller create it.
        if (AppStore.instance == null) {
            synchronized (AppStore.class) {
                if (AppStore.instance == null) {
                    AppStore.instance = new AppStore(context);
                }
            }
        }
        this.cache = AppStore.instance;

        //获取安装id存储器
        synchronized (IdManager.lock) {
            if (IdManager.instance == null) {
                IdManager.instance = new IdManager(context.getApplicationContext());
            }
        }
        this.installStore = IdManager.instance;
    }


    /**
     * 更新配置数据
     */
    public void updateConfig(String data) {
        // A null or empty reply changes nothing, including the install id step.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        //解析返回配置
        ConfigData newConfig = ConfigData.parse(data);
        // Only a differing parse is merged, written under FM_config_data and then announced.
        // Listeners such as ConfigListener therefore see the merged values.
        if (!this.config.equals(newConfig)) {
            this.config.merge(newConfig);
            try {
                SharedPreferences.Editor editor = prefsProvider.preferences.get().edit();
                editor.putString("FM_config_data", this.config.toString());
                editor.apply();
            } catch (InterruptedException | ExecutionException e) {
            }
            //配置刷新
            this.config.notifyListeners();
        }

        //持久化新返回的安装id
        if (!TextUtils.isEmpty(this.config.installId)) {
            String installId = this.config.installId;
            String storedId = this.installStore.getId(this.appKey);
            if (storedId == null || !storedId.equals(installId)) {
                this.installStore.storage.save(this.appKey, installId);
            }
        }
    }


    //构建数据请求基础参数
    public Map buildParams() {
        // The map is built once per handler and reused, so device fields and the fingerprint are
        // computed only on the first call.
        if (params == null) {
            params = new HashMap<String, String>();
            params.put("deviceId", deviceInfo.deviceId);
            params.put("macAddress", deviceInfo.macAddress);
            params.put("serialNumber", deviceInfo.serialNumber);
            params.put("androidId", deviceInfo.androidId);
            params.put("pkg", deviceInfo.pkg);
            //计算签名证书的SHA1指纹
            String certFinger = null;
            try {
                byte[] cert = deviceInfo.context.getPackageManager()
                        .getPackageInfo(deviceInfo.context.getPackageName(), PackageManager.GET_SIGNATURES)
                        .signatures[0].toByteArray();
                // A SHA1 digest is 20 bytes, which become 20 colon-separated hex pairs.
                byte[] digest = MessageDigest.getInstance("SHA1").digest(cert);
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < digest.length; i++) {
                    // Example: byte -1 & 0xff is 255, giving "FF"; byte 0x0A gives "a", which
                    // becomes "A" and is padded to "0A".
                    String hex = Integer.toHexString(digest[i] & 0xff).toUpperCase(Locale.US);
                    if (hex.length() == 1) {
                        builder.append("0");
                    }
                    builder.append(hex);
                    builder.append(":");
                }
                String joined = builder.toString();
                // Drops the trailing colon, so 20 bytes give 59 characters. If either exception is
                // caught, certFinger stays null and is stored as null.
                certFinger = joined.substring(0, joined.length() - 1);
            } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            }
            params.put("certFinger", certFinger);
            params.put("version", deviceInfo.version);
            params.put("versionCode", String.valueOf(deviceInfo.versionCode));
            params.put("apiVersion", "2.3.0");
        }
        //获取安装id
        String installId = TextUtils.isEmpty(config.installId) ? installStore.getId(this.appKey) : config.installId;
        params.put("installId", installId);
        return params;
    }


    /**
     * 创建异步线程池
     */
    public abstract ThreadPoolExecutor createExecutor();

    /**
     * 创建工作线程池
     */
    public abstract ThreadPoolExecutor createWorkerExecutor();
}
