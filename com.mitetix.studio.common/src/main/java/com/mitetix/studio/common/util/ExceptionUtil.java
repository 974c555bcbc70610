package com.mitetix.studio.common.util;

public class ExceptionUtil {

	/**
	 * Gives the throwable as an unchecked exception: a RuntimeException as it is, anything else
	 * wrapped.
	 */
	public static RuntimeException wrap(Throwable e) {
		// Lets callers write "throw ExceptionUtil.wrap(e)"; a wrapped throwable stays reachable as
		// the cause.
		if (e instanceof RuntimeException) {
			return (RuntimeException) e;
		}
		return new RuntimeException(e);
	}
}
