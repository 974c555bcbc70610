package com.mitetix.studio.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

public class EclipseUtil {

	/**
	 * An error status whose children are the lines of the stack trace, so an error dialog shows
	 * them under Details.
	 */
	public static IStatus createErrorStatus(String pluginId, Throwable e) {
		// String.valueOf turns a missing message into the text "null".
		MultiStatus status = new MultiStatus(pluginId, IStatus.ERROR, String.valueOf(e.getLocalizedMessage()), e);
		StringWriter trace = new StringWriter();
		e.printStackTrace(new PrintWriter(trace));
		// Both \n and \r\n line ends split. The tab-indented frame lines keep an indent of four
		// spaces.
		for (String line : trace.toString().split("\\r?\\n")) {
			status.add(new Status(IStatus.ERROR, pluginId, line.replace("\t", "    ")));
		}
		return status;
	}
}
