package com.zhuan.zhuan.yehou.wxapi;

import android.os.Bundle;

import com.share.share.BaseWXEntryActivity;
import com.zhuan.zhuan.yehou.R;

/**
 * The activity WeChat answers (its package's wxapi.WXEntryActivity); appId and appSecret come from
 * the settings, the same appId the fragment registers.
 */
public class WXEntryActivity extends BaseWXEntryActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        appId = getString(R.string.wx_app_id);
        appSecret = getString(R.string.wx_app_secret);
        super.onCreate(savedInstanceState);
    }
}
