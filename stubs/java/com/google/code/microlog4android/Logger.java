// Stand-in for microlog4android (not served by any registry here): a logger that hands what
// reaches its level on to its appenders.
package com.google.code.microlog4android;

import com.google.code.microlog4android.appender.LogCatAppender;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Logger {
	private final List<LogCatAppender> appenders = new CopyOnWriteArrayList<LogCatAppender>();
	private Level level = Level.DEBUG;

	public void setLevel(Level level) {
		this.level = level;
	}

	public void addAppender(LogCatAppender appender) {
		appenders.add(appender);
	}

	public void log(Level at, String message) {
		if (at.compareTo(level) < 0) return;
		for (LogCatAppender appender : appenders) appender.log(at, message);
	}
}
