/*
 * Picks the browser tab to debug by matching its URL against the one given at construction.
 * selectTab first fetches the tab list, retrying after any failure with a short pause. It then
 * returns the first tab that is not already attached and whose URL equals the target. It returns
 * null if no tab matches or every fetch failed.
 */
package com.mitetix.studio.chromedebug;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import org.chromium.debug.core.model.WipTabSelector;
import org.chromium.sdk.wip.WipBrowser;
import org.eclipse.core.runtime.Platform;

class TAUWipTabSelector implements WipTabSelector {
    private String url;

    public TAUWipTabSelector(String url) {
        this.url = url;
    }

    public WipBrowser.WipTabConnector selectTab(BrowserAndBackend browserAndBackend)
            throws IOException {
        // A malformed target URL throws MalformedURLException, an IOException, before any
        // connection attempt.
        URL theUrl = new URL(url);
        List<? extends WipBrowser.WipTabConnector> tabs = Collections.emptyList();

        // At most 10 attempts with 500 ms pauses, so about 5 seconds of waiting before the list
        // stays empty.
        int retryCount = 10, retryGap = 500;
        for (int i = 0; i < retryCount; i++) {
            try {
                tabs = browserAndBackend.getBrowser().getTabs(browserAndBackend.getBackend());
                break;
            } catch (Throwable t) {
                System.err.println("TAUWipTabSelector.selectTab(): socket exception occurred. sleep and retry. exception: " + t.getLocalizedMessage());
                try {
                    Thread.sleep(retryGap);
                } catch (InterruptedException e) {
                    // ignore.
                }
            }
        }

        for (WipBrowser.WipTabConnector connector : tabs) {
            URL pageUrl;
            try {
                pageUrl = new URL(connector.getUrl());
                // URL.equals compares protocol, host, port, path and fragment, so a tab whose
                // address differs only by fragment or query is not chosen.
                if (!connector.isAlreadyAttached() && theUrl.equals(pageUrl)) {
                    if (Platform.inDevelopmentMode()) {
                        System.out.println("TAUWipTabSelector.selectTab(): Connection established.");
                    }
                    return connector;
                }
            } catch (MalformedURLException e) {
                // Tabs whose URL cannot be parsed are skipped rather than aborting the search.
                continue;
            }
        }

        return null;
    }
}
