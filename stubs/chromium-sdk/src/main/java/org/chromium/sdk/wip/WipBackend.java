// Stand-in for the ChromeDevTools SDK's WipBackend: the protocol backend handed to WipBrowser.getTabs;
// this replacement speaks only the remote-debugging endpoint's /json list, so it holds nothing.
package org.chromium.sdk.wip;

public class WipBackend {
}
