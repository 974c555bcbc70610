// Stand-in for the ChromeDevTools SDK's WipTabSelector: chooses the tab a debugger attaches to.
package org.chromium.debug.core.model;

import java.io.IOException;

import org.chromium.sdk.wip.WipBackend;
import org.chromium.sdk.wip.WipBrowser;

public interface WipTabSelector {

    WipBrowser.WipTabConnector selectTab(BrowserAndBackend browserAndBackend) throws IOException;

    interface BrowserAndBackend {
        WipBrowser getBrowser();

        WipBackend getBackend();
    }
}
