/*
 * Holds the consumer key and secret that TwitterActivity reads when it starts the request-token
 * step.
 */
package com.lordevik.shake.sjshake.twitter;

public class STATICVALUES{
	public static String consumerKey = "YOUR_CONSUMER_KEY";
	public static String consumerSecret = "YOUR_CONSUMER_SECRET";

	public STATICVALUES() {
		super();
	}

}
