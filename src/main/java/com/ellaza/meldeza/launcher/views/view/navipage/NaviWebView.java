/*
 * Overlay that shows a web page with a title bar and a back control. showWebView clears earlier
 * children, inflates the page layout, normalizes the URL and loads it with JavaScript and DOM
 * storage on and caching off. back hides the overlay, blanks and destroys the WebView, and drops
 * the reference.
 */
package com.ellaza.meldeza.launcher.views.view.navipage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.scale.ScaleLinearLayout;

public class NaviWebView extends ScaleLinearLayout{
		private WebView webView;
		public NaviWebView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public void showWebView(String url,String title)
		{
			this.setVisibility(VISIBLE);
			this.removeAllViews();

			View inflate = LayoutInflater.from(getContext()).inflate(R.layout.welink_layout_webview_layout, null);
			TextView tvTitle = (TextView)inflate.findViewById(R.id.tv_left_title);
			tvTitle.setText(title);
			inflate.findViewById(R.id.iv_left_img).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					back();
				}
			});
			// Consume touches so they do not reach the views underneath
			inflate.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			webView = (WebView)inflate.findViewById(R.id.webView);
			String newHttpUrl = null;
			if(!url.contains("https") && !url.startsWith("http://"))
			{
				 newHttpUrl = "https://" + url;
			}
			else
			{
				newHttpUrl = url;
			}
			webView.loadUrl(newHttpUrl);
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setDomStorageEnabled(true);
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			// A plain WebViewClient keeps followed links inside this WebView instead of handing
			// them to another app.
			webView.setWebViewClient(new WebViewClient());

			addView(inflate);
		}

		public void back()
		{
			this.setVisibility(GONE);
			this.removeAllViews();
			if(webView != null)
			{
				// Blanks the page before destroy, and nulling the field makes a repeated back skip
				// this block.
				webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);

				webView.clearHistory();
				webView.destroy();

				webView=null;
			}

		}
}
