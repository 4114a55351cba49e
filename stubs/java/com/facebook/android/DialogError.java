// Stand-in for the Facebook SDK (not served by any registry here): a dialog that failed to load.
package com.facebook.android;

public class DialogError extends Throwable {
}
