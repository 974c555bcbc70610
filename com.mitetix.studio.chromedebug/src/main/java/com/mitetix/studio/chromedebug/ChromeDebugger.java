/*
 * Connects the JavaScript debugger to a Chromium that is listening for remote debugging on a
 * loopback port. start polls for the tab whose page matches the URL, then installs a source
 * locator that maps script URLs to project files through the delegate. Last, it adds a debug
 * target built from the launch configuration's exception catch mode and breakpoint sync direction.
 */
package com.mitetix.studio.chromedebug;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.chromium.debug.core.model.BreakpointSynchronizer;
import org.chromium.debug.core.model.DebugTargetImpl;
import org.chromium.debug.core.model.WipTabSelector;
import org.chromium.sdk.wip.WipBackend;
import org.chromium.sdk.wip.WipBrowser;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * Attaches a JavaScript debug target to the Chromium tab showing the given URL.
 */
public class ChromeDebugger {
    private final String url;
    private final IProject project;
    private final ILaunch launch;
    private final int debugPort;
    private final SourceLookupDelegate sourceLookupDelegate;

    public ChromeDebugger(String url, IProject project, ILaunch launch, int debugPort,
            SourceLookupDelegate sourceLookupDelegate) {
        this.url = url;
        this.project = project;
        this.launch = launch;
        this.debugPort = debugPort;
        this.sourceLookupDelegate = sourceLookupDelegate;
    }

    public void start(IProgressMonitor monitor) throws CoreException, IOException {
        // Only the loopback address is used, so debugPort must be the port of a Chromium running
        // on this machine.
        final WipBrowser browser = new WipBrowser(new InetSocketAddress(InetAddress.getLoopbackAddress(), debugPort));
        final WipBackend backend = new WipBackend();
        WipTabSelector.BrowserAndBackend browserAndBackend = new WipTabSelector.BrowserAndBackend() {
            public WipBrowser getBrowser() {
                return browser;
            }

            public WipBackend getBackend() {
                return backend;
            }
        };
        // The page's tab may show up a little after the debugging endpoint does.
        TAUWipTabSelector selector = new TAUWipTabSelector(url);
        WipBrowser.WipTabConnector connector = selector.selectTab(browserAndBackend);
        // One try before the loop plus up to 20 more, 500 ms apart, gives the tab about ten
        // seconds to appear. Cancelling the monitor or interrupting the thread stops the wait
        // early.
        for (int i = 0; connector == null && i < 20 && !monitor.isCanceled(); i++) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                break;
            }
            connector = selector.selectTab(browserAndBackend);
        }
        // A cancelled or interrupted wait also reaches this point without a connector, so it ends
        // with this error too.
        if (connector == null) {
            throw new CoreException(new Status(IStatus.ERROR, "com.mitetix.studio.chromedebug",
                    "No Chromium tab shows " + url));
        }

        TAUSourceLookupDirector director = new TAUSourceLookupDirector(new ResourceManager(project,
                sourceLookupDelegate));
        director.initializeParticipants();
        launch.setSourceLocator(director);

        ILaunchConfiguration configuration = launch.getLaunchConfiguration();
        // The attribute holds an index into Constants.EXCEPTION_CATCH_MODE_VALUES, so it must be
        // 0, 1 or 2; a missing attribute gives 0, "None".
        int catchMode = configuration.getAttribute("EXCEPTION_CATCH_MODE", 0);
        // The stored text must be the name of a Direction constant, because valueOf throws for any
        // other text; a missing attribute gives RESET_REMOTE.
        BreakpointSynchronizer.Direction direction = BreakpointSynchronizer.Direction.valueOf(configuration
                .getAttribute("breakpoint_startup_sync_direction",
                        BreakpointSynchronizer.Direction.RESET_REMOTE.toString()));
        launch.addDebugTarget(new DebugTargetImpl(launch, connector, Constants.EXCEPTION_CATCH_MODE_VALUES[catchMode],
                direction));
    }
}
