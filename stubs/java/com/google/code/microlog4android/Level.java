// Stand-in for microlog4android (not served by any registry here): the log levels.
package com.google.code.microlog4android;

public enum Level {
	VERBOSE, DEBUG, INFO, WARN, ERROR
}
