// Stand-in for microlog4android (not served by any registry here): hands out the one logger.
package com.google.code.microlog4android;

public class LoggerFactory {
	private static final Logger ROOT = new Logger();

	public static Logger getLogger() {
		return ROOT;
	}
}
