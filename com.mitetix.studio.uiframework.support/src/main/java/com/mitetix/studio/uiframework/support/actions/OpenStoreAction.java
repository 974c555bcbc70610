/*
 * Opens a fixed store launcher page in a workbench web browser that has location and navigation
 * bars whenever the action runs. The init, selectionChanged and dispose callbacks do nothing, so
 * the action needs no selection or window state.
 */
package com.mitetix.studio.uiframework.support.actions;

import com.mitetix.studio.common.util.ExceptionUtil;

import java.net.URL;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;

public class OpenStoreAction implements IWorkbenchWindowActionDelegate {

    public void init(IWorkbenchWindow window) {
    }

    public void run(IAction action) {
        try {
            IWorkbenchBrowserSupport browserSupport = PlatformUI.getWorkbench().getBrowserSupport();
            IWebBrowser browser = browserSupport.createBrowser(IWorkbenchBrowserSupport.LOCATION_BAR
                    | IWorkbenchBrowserSupport.NAVIGATION_BAR,
                    OpenStoreAction.class.getName(), null, null);
            browser.openURL(new URL("http://store.example:8099/tau/launcher.html?app=storeserver"));
        } catch (Throwable e) {
            // Any failure, such as a malformed URL or a browser that cannot be created, goes
            // through ExceptionUtil.wrap; run declares no checked exceptions, so what it returns
            // must be unchecked.
            throw ExceptionUtil.wrap(e);
        }

    }

    public void selectionChanged(IAction action, ISelection selection) {
    }

    public void dispose() {
    }

}
