// Stand-in for the ChromeDevTools SDK's BreakpointSynchronizer: only the startup sync direction the
// launch configurations store; breakpoints are not synchronized by this stand-in.
package org.chromium.debug.core.model;

public class BreakpointSynchronizer {

    public enum Direction {
        RESET_REMOTE
    }
}
