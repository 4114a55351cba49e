/*
 * Shows the card list screen in a WebView: it sets the shared top banner and enables JavaScript
 * with a transparent background. Only when Wi-Fi or a mobile connection is reported does it open
 * the card category page and send the stored AccountUID and MSCode to it as a UTF-8 form post.
 * Link clicks stay inside the same WebView. Without a connection nothing loads and the shared
 * not-connected alert appears.
 */
package com.lordevik.shake.sjshake.cardlist;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lordevik.shake.sjshake.R;
import com.lordevik.shake.sjshake.utils.BaseFragment;
import com.lordevik.shake.sjshake.utils.DeviceUtils;
import com.lordevik.shake.sjshake.value.StaticInfo;

import org.apache.http.util.EncodingUtils;

/************************************
 * 
 * 카드 리스트
 * 
 *************************************/
public class CardList extends BaseFragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{

		super.onCreateView(inflater, container, savedInstanceState);
		
		Super.mainBack.setChangeTopImage(R.drawable.sj_cardlist_txt_cardlist);
		
		View view = inflater.inflate(R.layout.cardlist, container, false);
		
		WebView webView = (WebView)view.findViewById(R.id.shake_cardlist_web_cardlist);
		
		String strUrl = "http://api.mshake.example/interface/mscard_category_web.do";
		String strData = "";
		// Form body is built as name=value pairs joined by '&', e.g.
		// accountuid=<uid>&mscode=<code>, with the stored values appended as they are.
		strData = "accountuid="+StaticInfo.sharedStaticInfo().AccountUID;
		strData += "&mscode="+StaticInfo.sharedStaticInfo().MSCode;
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		webView.setBackgroundColor(Color.TRANSPARENT);
		
		if(DeviceUtils.sharedDeviceUtils().isWifiConnection() || DeviceUtils.sharedDeviceUtils().is3GConnection())
		{
	        // The client is set only on the connected path; it keeps followed links in this
	        // WebView by loading them itself and returning true.
	        webView.setWebViewClient(new WebViewClient()
			{

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					view.loadUrl(url);
										
					return true;
				}
				
			});	
			webView.loadUrl(strUrl);
			// Sends the form body as a POST to the same URL, so the page receives the account
			// fields.
			webView.postUrl(strUrl,EncodingUtils.getBytes(strData, "UTF-8"));
		}
		else
		{
			Super.NotConnectAlertDialog();
		}
		
		return view;
	}
	


}
