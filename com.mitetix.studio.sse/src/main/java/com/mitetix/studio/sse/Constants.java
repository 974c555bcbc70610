/*
 * Holds one shared string constant that identifies a content type.
 */
package com.mitetix.studio.sse;

public class Constants {

	public static final String ContentTypeID_SCENE = "com.mitetix.studio.uiframework.sse.scene";
}
