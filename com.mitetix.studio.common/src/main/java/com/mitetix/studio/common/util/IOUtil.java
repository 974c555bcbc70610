package com.mitetix.studio.common.util;

import com.google.common.io.ByteStreams;
import com.google.common.io.CharStreams;
import com.mitetix.studio.common.plugin.Activator;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import org.osgi.framework.Bundle;

/**
 * Read helpers that log failures and return null instead of throwing.
 */
public class IOUtil {

	/**
	 * Reads the whole stream as text; null when reading fails (the error is logged).
	 */
	public static String readString(InputStream in, String charset) {
		try {
			// CharStreams does not close the reader, so closing in stays with the caller.
			return CharStreams.toString(new InputStreamReader(in, charset));
		} catch (IOException e) {
			Activator.logError(e);
			return null;
		}
	}

	/**
	 * Reads a bundle entry; null when it is missing or can't be read.
	 */
	public static byte[] readBytes(Bundle bundle, String path) {
		URL url = bundle.getEntry(path);
		if (url == null) {
			return null;
		}
		// The stream is closed by try-with-resources even when reading fails.
		try (InputStream in = url.openStream()) {
			return ByteStreams.toByteArray(in);
		} catch (IOException e) {
			Activator.logError(e);
			return null;
		}
	}
}
