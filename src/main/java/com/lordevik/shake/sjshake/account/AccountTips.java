/*
 * Shows the account tips screen: it swaps the shared top banner image, inflates a layout holding a
 * WebView, and loads a server info page into it with JavaScript enabled. The page request carries
 * a fixed page id and the stored MSCode as query parameters. Links clicked inside the page load in
 * the same WebView. When neither Wi-Fi nor a mobile connection is reported, no page loads and the
 * shared not-connected alert is shown instead.
 */
package com.lordevik.shake.sjshake.account;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lordevik.shake.sjshake.R;
import com.lordevik.shake.sjshake.utils.BaseFragment;
import com.lordevik.shake.sjshake.utils.DeviceUtils;
import com.lordevik.shake.sjshake.value.StaticInfo;

public class AccountTips extends BaseFragment
{
	/**
	 * Both entries hold the same base path; only index 1 is read, and the page name and query
	 * string are appended to it.
	 */
	private String[] mStrUrl={"http://api.mshake.example/interface/"
			 ,"http://api.mshake.example/interface/"};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		Super.mainBack.setChangeTopImage(R.drawable.sj_info_txt_tips);
		
		View view = inflater.inflate(R.layout.shake_account_tips, container, false);
		
		WebView mWebTips = (WebView)view.findViewById(R.id.shake_account_tips_web);
		WebSettings webSettings = mWebTips.getSettings();
		webSettings.setJavaScriptEnabled(true);

		// Transparent so the layout background shows through behind the page.
		mWebTips.setBackgroundColor(Color.TRANSPARENT);
		// Progress updates are received here but ignored.
		mWebTips.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int progress)
			{
			}
		});
			
		mWebTips.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{

				// Loading the URL here and returning true keeps navigation inside this WebView
				// rather than handing it to another app.
				view.loadUrl(url);

				return true;
			}
		});
		
		// Loading happens only when Wi-Fi or a mobile connection is reported; otherwise the view
		// is returned with an empty WebView.
		if(DeviceUtils.sharedDeviceUtils().isWifiConnection() || DeviceUtils.sharedDeviceUtils().is3GConnection())
		{
			mWebTips.loadUrl(mStrUrl[1]+"ms_infopage_a.do?getid="+"4ee462860562de22520009a8"+"&mscode="+StaticInfo.sharedStaticInfo().MSCode);
		}
		else
		{
			Super.NotConnectAlertDialog();
		}
		
		return view;
	}


	@Override
	public void onDestroyView() 
	{
		super.onDestroyView();
	}

}
