// Stand-in for the Facebook SDK (not served by any registry here): an error the service reports.
package com.facebook.android;

public class FacebookError extends RuntimeException {
}
