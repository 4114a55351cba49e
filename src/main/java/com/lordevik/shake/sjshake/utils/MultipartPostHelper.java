/*
 * Posts a URL-encoded UTF-8 form to a server base address plus a relative path, on a background
 * thread, and passes the reply to Android Handlers. ResponseHandler(success, fail) has to be
 * called before send, because send's thread uses the response handler and fail handler that it
 * stores. On success, the body text goes to the success handler in a Bundle under "RESULT". Any
 * exception goes to the fail handler with what = -1.
 */
package com.lordevik.shake.sjshake.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lordevik.shake.sjshake.Application;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class MultipartPostHelper 
{
	public Object tag;
	
	/**
	 * The base address comes from the system property shake.server when it is set, otherwise from
	 * the built-in default; each request goes to this base plus the path given to send.
	 */
	private final String TestServer = System.getProperty("shake.server", "http://api.shake.example/interface/");
	
	private ResponseHandler<String> responseHandler = null;
	private Handler notResponseHandler = null;
	private ArrayList<NameValuePair> _dictionary;
	private String _url;
	
	public void send(String url, ArrayList<NameValuePair> dictionary)
	{
		// Kept in fields so the anonymous thread can reach them; each call to send replaces both.
		_url = url;
		_dictionary = dictionary;
		
		/*--------------------------------------------*/
		/**
         *  요청 전송
         *  - language, version 값을 추가하여 POST 로 보내고 결과는 handler 로 전달한다.
         */
		new Thread() {
	        public void run() {
	        	
	        	HttpClient httpclient = new DefaultHttpClient();
		        
		        try {
		        	
		        	// Only the language part of the default locale is sent, e.g. "ko_KR" splits to
		        	// "ko", and a locale with no country such as "en" still gives "en". Both pairs
		        	// are added to the caller's own list, so that list grows by two on every send.
		        	String[] strLang = Locale.getDefault().toString().split("_");
		        	_dictionary.add(new BasicNameValuePair("language", strLang[0]));
		        	_dictionary.add(new BasicNameValuePair("version", Application.context.getPackageManager().getPackageInfo(Application.context.getPackageName(), 0).versionName));
		        	
		        	PLog.d("MultiPartHostHelper_url", TestServer+_url);
		        	PLog.d("MultiPartHostHelper_send", _dictionary.toString());
		        	
		        	HttpParams httpParameters = httpclient.getParams();
			        // Connecting and waiting for data are each limited to 15000 ms; a timeout
			        // throws, and the catch block reports it to the fail handler.
			        HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
			        HttpConnectionParams.setSoTimeout(httpParameters, 15000);
			        
		        	HttpPost httppost = new HttpPost(TestServer+_url);
		        	UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(_dictionary,"UTF-8");
		        	httppost.setEntity(entityRequest);
		        	
					httpclient.execute(httppost, responseHandler);
		        }
		        catch(Exception error) {
		        	// The error text is wrapped so the fail handler receives a string shaped like
		        	// a JSON object with the key ERROR.
		        	Message msg = new Message();
		        	msg.what = -1;
		        	msg.obj = "{\"ERROR\" : \""+error.toString()+"\"}";
		        	notResponseHandler.sendMessage(msg);
		        }
		        finally {
		        	// Each send builds its own client, so it is shut down here whether the request
		        	// succeeded or failed.
		        	httpclient.getConnectionManager().shutdown();
		        }
		    }
		}.start();
	}
	
	
	/*--------------------------------------------*/
	
	/**
     *  Response 응답값 handler 설정
     */
	public void ResponseHandler(Handler success, Handler fail) {
		responseHandler = new ResponseHandler<String>() {
    		public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
    			HttpEntity entity = response.getEntity();
                InputStream mInputStream = entity.getContent();
                // Lines are appended without their line breaks, so a multi-line body arrives as
                // one joined string.
                BufferedReader reader = new BufferedReader(new InputStreamReader(mInputStream, "UTF-8"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                
                while ((line = reader.readLine()) != null) {
                	sb.append(line);
                	PLog.d("MultiPartHostHelper_receive", line);
                }
                mInputStream.close();
        		
                String mResult = sb.toString();
                Message message = success.obtainMessage();
        		Bundle b = new Bundle();
        		b.putString("RESULT", mResult);
        		// These are exact class checks, so a tag of any type other than String or Integer
        		// is left out of the Bundle.
        		if(tag!=null) {
	        		if(tag.getClass()==String.class)
	        			b.putString("tag", (String)tag);
	        		else if(tag.getClass()==Integer.class)
	        			b.putInt("tag", (Integer)tag);
        		}
        		message.setData(b);
        		success.sendMessage(message);
        		
        		return mResult;
    		}
    	};
    	
    	notResponseHandler = fail;
	}
}
