/*
 * Shows the about page: the HTML held in the aboutus string resource is loaded into a WebView with
 * no base URL, under the shared title bar.
 */
package com.soldavan.soukuai.center;

import android.os.Bundle;
import android.webkit.WebView;

import com.soldavan.soukuai.BaseActivity;
import com.soldavan.soukuai.R;

/**
 * 关于我们：显示 aboutus 字符串（HTML）
 */
public class AboutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_aboutus);
		super.onCreate(savedInstanceState);
		setTitleName(R.string.about);
		WebView wv_publish = (WebView) findViewById(R.id.wv_publish);
		wv_publish.loadDataWithBaseURL(null, getResources().getString(R.string.aboutus), "text/html",
				"UTF-8", null);
	}
}
