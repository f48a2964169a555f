/*
 * Static lookup tables that map short app keys to Android package names and, for two of those
 * keys, to an activity class name inside that package. The tables share keys: each key in
 * browserActivities is also in appPackages, so one key resolves both the package and the activity.
 */
package app.share.web;

import java.util.HashMap;
import java.util.Map;

public class AppPackages {

    /**
     * Built with double-brace initialization, which makes an anonymous HashMap subclass; the map
     * stays mutable, and get() on an unknown key returns null.
     */
    public static final Map<String, String> appPackages = new HashMap<String, String>(){{
        put("qq", "com.tencent.mobileqq");
        put("qqbrowser", "com.tencent.mtt");
        put("ucbrowser", "com.UCMobile");
        put("qqmusic", "com.tencent.qqmusic");
        put("iqiyi", "com.qiyi.video");
        put("baidu", "com.baidu.searchbox");
        put("weibo", "com.sina.weibo");
        put("toutiao", "com.ss.android.article.news");
        put("yingyongbao", "com.tencent.android.qqdownloader");
        put("wechat-sdk-demo", "net.sourceforge.simcpux");
        put("yizhibo", "tv.xiaoka.live");
        put("fyzb", "air.fyzb3");

        put("sogoubrowser", "sogou.mobile.explorer");
        put("yangchebao", "com.carsmart.emaintain");
        put("360browser", "com.qihoo.browser");
        put("qqmail", "com.tencent.androidqqmail");
        put("liebaobrowser", "com.ijinshan.browser_fast");
        put("baidulite", "com.baidu.searchbox.lite");
        put("duokan", "com.duokan.reader");
    }};

    /**
     * Holds only "qqbrowser" and "baidu"; any other key returns null here even when appPackages
     * has it.
     */
    public static final Map<String, String> browserActivities = new HashMap<String, String>(){{
        put("qqbrowser", "com.tencent.mtt.MainActivity");
        put("baidu", "com.baidu.searchbox.BoxBrowserActivity");
    }};
}
