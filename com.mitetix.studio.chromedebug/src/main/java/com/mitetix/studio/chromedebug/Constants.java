package com.mitetix.studio.chromedebug;

/**
 * The tab and ChromeDebugger both read the stored catch mode as an index into this array.
 */
public class Constants {

    /**
     * Labels of the exception catch modes; a configuration stores the index, 0 being the default.
     */
    public static final String[] EXCEPTION_CATCH_MODE_VALUES = new String[] {"None", "Uncaught", "All"};
}
