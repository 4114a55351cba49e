// Stand-in for microlog4android (not served by any registry here): fills %P (level) and %m
// (message) of its pattern.
package com.google.code.microlog4android.format;

import com.google.code.microlog4android.Level;

public class PatternFormatter {
	private String pattern = "%m";

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public String format(Level level, String message) {
		return pattern.replace("%P", level.name()).replace("%m", message);
	}
}
