/*
 * Opens the user agreement page in a WebView under a title bar with a back button. A waiting
 * dialog is shown before loading starts and closed when a page finishes loading. While the WebView
 * has history, the back key steps back through pages instead of closing the screen.
 */
package com.privonex.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privonex.BaseActivity;
import com.privonex.R;
import com.privonex.common.WaitingView;

public class ServiceAgreementActivity extends BaseActivity {


	private RelativeLayout service_back;
	private TextView service_title;
	private WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_serviceagreement);
		service_back=(RelativeLayout)findViewById(R.id.ym_top_back);
		service_title=(TextView)findViewById(R.id.ym_top_title);
		service_title.setText("用户协议");
		webView=(WebView)findViewById(R.id.webView_service);
		service_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Started before loadUrl so the dialog covers the whole first load; onPageFinished may
		// also run for later pages, each time calling stop again.
		WaitingView.startProgressDialog(this);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				WaitingView.stopProgressDialog();
				super.onPageFinished(view, url);
			}
		});
		webView.loadUrl("http://www.mealapp.example/wap/protocol");

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true to consume the back key when going back within the WebView; otherwise the
		// default handling, such as closing the screen, decides the result.
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
