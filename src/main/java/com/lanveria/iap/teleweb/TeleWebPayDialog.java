/*
 * Full-screen dialog that shows a payment page in a WebView, with a close button and a progress
 * bar. The constructor inflates the layout, looks up the views, configures the WebView and loads
 * payUrl. Leaving through the close button, or through the back key when there is no page history,
 * dismisses the dialog and sends a bare SMS_PAY_REPORT. Given SmsPay's handler, that report
 * arrives with no order id.
 */
package com.lanveria.iap.teleweb;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.lanveria.iap.sms.SmsPay;
import com.lanveria.made.AppActivity;
import com.facebook.R;

public class TeleWebPayDialog extends Dialog implements View.OnClickListener {

	private AppActivity activty;
	private String payUrl;
	private Button close;
	private WebView webview;
	private Handler mHandler;
	private ProgressBar bar;

	public TeleWebPayDialog(AppActivity activty, String payUrl,Handler handler) {
		super(activty, android.R.style.Theme_Black_NoTitleBar);
		setContentView(R.layout.yuanchuan_pay_pop);
		this.activty = activty;
		this.payUrl = payUrl;
		this.mHandler = handler;
		// findViews must follow setContentView, because findViewById searches that layout.
		// setValues in turn needs the WebView that findViews has found.
		findViews();
		setValues();
	}

	public void findViews() {
		close = (Button) findViewById(R.id.bt_close);
		webview = (WebView) findViewById(R.id.webView1);
		bar = (ProgressBar) findViewById(R.id.progressBar1);
		close.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The close button, like the back key at the first page, closes and notifies the handler.
		case R.id.bt_close:
			this.dismiss();
			if (mHandler != null) 
				mHandler.sendEmptyMessage(SmsPay.SMS_PAY_REPORT);
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the dialog's own back handling never dismisses
		// it without notifying the handler.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back steps through the page history first, and only closes at the first page.
			if(webview.canGoBack()) {
				webview.goBack();
			} else {
				TeleWebPayDialog.this.dismiss();
				if (mHandler != null)
					mHandler.sendEmptyMessage(SmsPay.SMS_PAY_REPORT);
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	public void setValues() {
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setVerticalScrollBarEnabled(false);
		webview.getSettings().setSupportZoom(true);
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		webview.setWebViewClient(new MyWebViewClient());
		webview.loadUrl(payUrl);
	}
	
	public class MyWebViewClient extends WebViewClient {

		public boolean shouldOverviewUrlLoading(WebView view, String url) {
			view.loadUrl(url); 
			return true; 
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			// The bar is hidden on every page finish and shown again on every page start, so it
			// follows each navigation inside the dialog.
			bar.setVisibility(View.GONE);
			view.requestFocus(View.FOCUS_DOWN);//向下方向获取焦点
			if (url != null && !url.equals("")) {
				System.out.println("payUrl = " + url);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			bar.setVisibility(View.VISIBLE);
		}
		
	}
}
