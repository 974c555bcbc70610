// Stand-in for the ChromeDevTools SDK's VmResourceRef: a script of the debugged page, named by its URL.
package org.chromium.debug.core.model;

public class VmResourceRef {
    private final String url;

    public VmResourceRef(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
