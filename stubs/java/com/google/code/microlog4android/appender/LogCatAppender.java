// Stand-in for microlog4android (not served by any registry here): writes to android.util.Log.
package com.google.code.microlog4android.appender;

import android.util.Log;

import com.google.code.microlog4android.Level;
import com.google.code.microlog4android.format.PatternFormatter;

public class LogCatAppender {
	private PatternFormatter formatter = new PatternFormatter();

	public void setFormatter(PatternFormatter formatter) {
		this.formatter = formatter;
	}

	public void log(Level level, String message) {
		Log.println(Log.VERBOSE + level.ordinal(), "microlog", formatter.format(level, message));
	}
}
