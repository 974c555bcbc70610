/*
 * Exposes the single embedded web server to the Eclipse debug framework as the process of a
 * launch, so it can be listed and ended like any other process. The constructor fires a CREATE
 * debug event and terminate fires TERMINATE after stopping the shared server. The process counts
 * as terminated when its own flag is set or the server has stopped, so a server stopped some other
 * way also reads as ended. Attributes live only in an in-memory map.
 */
package com.mitetix.studio.uiframework.debug.core.launch;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IStreamsProxy;

/**
 * The embedded web server as a process of a launch; ending it stops serving.
 */
public class EmbeddedWebServerProcess extends PlatformObject implements IProcess {

  private final ILaunch launch;
  private final Map<String, String> attributes = new HashMap<String, String>();
  /**
   * Set once by terminate, and read and written only while holding this object's monitor.
   */
  private boolean terminated;

  public EmbeddedWebServerProcess(ILaunch launch) {
    this.launch = launch;
    fireEvent(DebugEvent.CREATE);
  }

  @Override
  public String getLabel() {
    // The port is read on each call, so the label follows the server's current port.
    return "TAU Web Server (port " + EmbeddedWebServer.instance().getPort() + ")";
  }

  @Override
  public ILaunch getLaunch() {
    return launch;
  }

  @Override
  public IStreamsProxy getStreamsProxy() {
    // The server has no output streams to attach to a console.
    return null;
  }

  @Override
  public void setAttribute(String key, String value) {
    attributes.put(key, value);
  }

  @Override
  public String getAttribute(String key) {
    return attributes.get(key);
  }

  @Override
  public int getExitValue() throws DebugException {
    // There is no real exit code to report.
    return 0;
  }

  @Override
  public boolean canTerminate() {
    return !isTerminated();
  }

  @Override
  public synchronized boolean isTerminated() {
    // Reads as true when the server has stopped outside this process, so canTerminate then turns
    // false.
    return terminated || !EmbeddedWebServer.instance().isRunning();
  }

  @Override
  public void terminate() {
    // The check and the set share one lock, so only the first of several concurrent calls stops
    // the server and fires TERMINATE; the stop and the event run outside the lock.
    synchronized (this) {
      if (terminated) {
        return;
      }
      terminated = true;
    }
    EmbeddedWebServer.instance().stop();
    fireEvent(DebugEvent.TERMINATE);
  }

  private void fireEvent(int kind) {
    DebugPlugin.getDefault().fireDebugEventSet(new DebugEvent[] {new DebugEvent(this, kind)});
  }
}
