// Stand-in for the ChromeDevTools SDK's JavaScript debug target: a plain debug target for an attached
// tab that shows in the Debug view and ends with the tab; no threads, stepping or breakpoints.
package org.chromium.debug.core.model;

import java.io.IOException;

import org.chromium.sdk.wip.WipBrowser;
import org.chromium.sdk.wip.WipBrowserTab;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IThread;

public class DebugTargetImpl extends DebugElement implements IDebugTarget {
    private final ILaunch launch;
    private final WipBrowserTab tab;
    private final String exceptionCatchMode;
    private final BreakpointSynchronizer.Direction breakpointSyncDirection;

    public DebugTargetImpl(ILaunch launch, WipBrowser.WipTabConnector connector, String exceptionCatchMode,
            BreakpointSynchronizer.Direction breakpointSyncDirection) throws IOException {
        super(null);
        this.launch = launch;
        this.exceptionCatchMode = exceptionCatchMode;
        this.breakpointSyncDirection = breakpointSyncDirection;
        this.tab = connector.attach(new Runnable() {
            public void run() {
                fireTerminateEvent();
            }
        });
        fireCreationEvent();
    }

    public String getExceptionCatchMode() {
        return exceptionCatchMode;
    }

    public BreakpointSynchronizer.Direction getBreakpointSyncDirection() {
        return breakpointSyncDirection;
    }

    public String getModelIdentifier() {
        return "org.chromium.debug.core";
    }

    public IDebugTarget getDebugTarget() {
        return this;
    }

    public ILaunch getLaunch() {
        return launch;
    }

    public String getName() {
        return "JavaScript " + tab.getUrl();
    }

    public IProcess getProcess() {
        return null;
    }

    /**
     * This stub reports no threads, so nothing can be suspended or stepped; the SDK's target
     * exposes a JavaScript thread for the page.
     */
    public IThread[] getThreads() {
        return new IThread[0];
    }

    public boolean hasThreads() {
        return false;
    }

    /**
     * Always false in this stub, so no breakpoint reaches this target and the breakpoint callbacks
     * below do nothing; the SDK's target accepts its JavaScript line breakpoints.
     */
    public boolean supportsBreakpoint(IBreakpoint breakpoint) {
        return false;
    }

    public boolean canTerminate() {
        return tab.isConnected();
    }

    public boolean isTerminated() {
        return !tab.isConnected();
    }

    public void terminate() {
        tab.detach();
    }

    public boolean canResume() {
        return false;
    }

    public boolean canSuspend() {
        return false;
    }

    public boolean isSuspended() {
        return false;
    }

    public void resume() {
    }

    public void suspend() {
    }

    public void breakpointAdded(IBreakpoint breakpoint) {
    }

    public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) {
    }

    public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) {
    }

    public boolean canDisconnect() {
        return false;
    }

    public void disconnect() {
    }

    public boolean isDisconnected() {
        return false;
    }

    public boolean supportsStorageRetrieval() {
        return false;
    }

    public IMemoryBlock getMemoryBlock(long startAddress, long length) throws DebugException {
        return null;
    }
}
