/*
 * Shows a modal SWT message dialog with a fixed title, either an error or an information message.
 * Both methods use the calling thread's display, or the default display when the thread has none,
 * and parent the dialog on that display's active shell.
 */
package com.mitetix.studio.common.util;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * message dialog util.
 */
public class MessageDialogUtil {
    /**
     * error message dialog.
     *
     * @param message message
     */
    public static void openError(String message) {
        Display d = Display.getCurrent();
        if (d == null) {
            d = Display.getDefault();
        }
        Shell shell = d.getActiveShell();
        MessageDialog.openError(shell, "Error", message);
    }

    /**
     * message dialog.
     *
     * @param message message
     */
    public static void openMessage(String message) {
        Display d = Display.getCurrent();
        if (d == null) {
            d = Display.getDefault();
        }
        Shell shell = d.getActiveShell();
        MessageDialog.openInformation(shell, "Info", message);
    }
}
