package com.fs.bean.misc;

/**
 * One line per call on standard error. Debug lines are written only when the system property
 * fs.trace.debug is "true".
 */
public class Trace {
	public static void info(Object source, String message) {
		System.err.println("[INFO] " + (source == null ? "" : source.getClass().getName() + " : ") + message);
	}
	public static void debug(String message) {
		debug(null, message);
	}
	public static void debug(Object source, String message) {
		if (Boolean.getBoolean("fs.trace.debug"))
			System.err.println("[DEBUG] " + (source == null ? "" : source.getClass().getName() + " : ") + message);
	}
}
