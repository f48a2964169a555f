/*
 * Hosts the web fragment and feeds it the WeChat login result. onCreate looks up the fragment by
 * id and keeps it. When an intent with extras reaches onNewIntent, the token values are written
 * into the fragment's request headers and its current page is reloaded with them. The back key
 * needs two presses: the first sets a static flag, shows a toast and schedules a
 * ResetActivityFlagTask, and a second press while the flag is still set finishes.
 */
package com.share.share;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.Toast;

import app.share.web.ResetActivityFlagTask;

import com.zhuan.zhuan.yehou.R;

import c.j.a.b_2;

import java.util.Timer;

public class MainActivity extends AppCompatActivity implements MainActivityFragment.FragmentListener {

	/**
	 * Static, so it is shared by every instance and outlives a finished activity within the
	 * process.
	 */
	public static Boolean backPressed = Boolean.FALSE;
	/**
	 * Cast to MainActivityFragment in onNewIntent, so the layout's R.id.fragment must be that
	 * class or the cast throws ClassCastException.
	 */
	public Fragment fragment;

	@Override
	public void onPageLoaded(WebView webView, String url, String title, boolean canGoBack) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		FragmentManager fragmentManager = getSupportFragmentManager();
		this.fragment = fragmentManager.findFragmentById(R.id.fragment);
	}

	@Override
	public void onUrlChanged(String url) {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed with no action; any other item goes to the default
		// handling.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}


	@Override
	public void onPause() {
		super.onPause();
		b_2.a(this);

	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		b_2.b(this);

	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle bundle = intent.getExtras();

		// Any intent with extras passes; missing keys become "", so the header still has the form
		// openId=&accessToken=&refreshToken=.
		if (bundle != null) {
			String openId = bundle.getString("openId", "");
			String accessToken = bundle.getString("accessToken", "");
			String refreshToken = bundle.getString("refreshToken", "");
			//定义好需要通信的WebView，通过它的loadUrl()方法就可以传递给WebView数据
			MainActivityFragment mainFragment = (MainActivityFragment) fragment;
			// put replaces an earlier wechat entry, so a repeated login does not add a second
			// header.
			mainFragment.requestHeaders.put("wechat", "openId=" + openId + "&accessToken=" + accessToken + "&refreshToken=" + refreshToken);
			mainFragment.lastSaveTime = System.currentTimeMillis();
			// Reloads the current page's original URL with the full header map, so the new header
			// goes out with that request.
			mainFragment.webView.loadUrl(mainFragment.webView.getOriginalUrl(), mainFragment.requestHeaders);
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 两秒内再次按返回键才退出程序
			if (!backPressed) {
				backPressed = Boolean.TRUE;
				Toast toast = Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT);
				toast.show();
				Timer timer = new Timer();
				// Each first press creates a new Timer with its own thread.
				timer.schedule(new ResetActivityFlagTask(MainActivity.this), 2000);
			} else {
				finish();
			}
			// Both branches return true, consuming the back key so the default back behavior never
			// runs for it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
