/*
 * Sets up a WebView for in-app pages: it turns on JavaScript and the wide viewport, shows a
 * loading dialog, and installs a client that keeps link navigation inside the view, shows load
 * errors in an alert, and closes the loader when a page finishes. It never loads address itself,
 * so the caller loads the page after it returns. A null or empty address makes it return null.
 */
package com.talridex.zerobuyphone.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cmsc.zerobuyphone.R;
import com.talridex.zerobuyphone.commoncontrols.LoadingDialog;

/**
 * app内嵌网页的工具类
 */
public class WebViewUtil {

	/**
	 * @param webView
	 *            webview对象
	 * @param address
	 *            网页的网址
	 * @param activity
	 *            上下文对象
	 * @return 初始化后的webView对象
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public static WebView initWebView(WebView webView, String address,
			Activity activity) {

		WebSettings webSettings = webView.getSettings();

		webSettings.setJavaScriptEnabled(true);

		webSettings.setUseWideViewPort(true);

		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

		// 创建弹出框
		final AlertDialog builder = new AlertDialog.Builder(activity).create();

		// 创建loading提示框
		final LoadingDialog loadingDialog = new LoadingDialog(activity,
				R.style.DialogStyle);

		// For a null or empty address, the settings have already been changed but no client is
		// set, and neither dialog is shown.
		if ((address == null || address.equals(""))) {
			webView = null;
		} else {

			loadingDialog.show();

			webView.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Loading the URL here and returning true keeps followed links inside this
					// WebView.
					view.loadUrl(url);
					return true;
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {

					// The same AlertDialog is reused for every error, and each error replaces the
					// title and message. The empty listener lets OK simply close it.
					builder.setTitle("Error");
					builder.setMessage(description);
					builder.setButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.show();
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					// onPageFinished can fire again for later pages, so the dialog is dismissed
					// only while it is still showing.
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				}
			});
		}

		return webView;
	}
}
