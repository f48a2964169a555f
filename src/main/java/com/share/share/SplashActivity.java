/*
 * Shows a full-screen splash, ensures a persistent UUID exists, then opens MainActivity after two
 * seconds. A plain background thread does the wait and the hand-off. A callback registered through
 * c.c.a.a_2.a copies the install parameters it receives into MainActivityFragment's static
 * installParams.
 */
package com.share.share;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import app.share.web.Prefs;

import com.zhuan.zhuan.yehou.R;

import java.util.UUID;

public class SplashActivity extends AppCompatActivity {

    public static final int initialValue = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash);
        // 首次启动时生成并保存 UUID
        if (TextUtils.isEmpty(Prefs.getString(this, "UUID", ""))) {
            // An empty stored value counts as missing, so the UUID is generated once and kept
            // across launches through Prefs.
            Prefs.putString(this, "UUID", UUID.randomUUID().toString());
        }

        // 停留两秒后进入主界面
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs on the background thread; the splash finishes itself so that going back
                // from MainActivity does not return here.
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }).start();


        // The callback writes to a static map, so it does not depend on the splash still being
        // alive when it fires.
        c.c.a.a_2.a(new c.c.a.f.a_2() {
            @Override
            public void b(c.c.a.g.a_2 appData) {
                String channelCode = appData.b;
                String bindData = appData.c_4;

                MainActivityFragment.installParams.put("open-channel", channelCode);
                MainActivityFragment.installParams.put("open-data", bindData);
            }
        });


    }

}
