package com.mitetix.studio.chromedebug;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IProcess;
import org.osgi.framework.FrameworkUtil;

/**
 * Starts Chromium with remote debugging as processes of launches, and ends them.
 */
public class ChromeProcessManager {
    /**
     * One shared instance, so every launch's Chromium lands in the same list; access to the list
     * goes through synchronized methods.
     */
    private static final ChromeProcessManager INSTANCE = new ChromeProcessManager();

    private final List<IProcess> processes = new ArrayList<IProcess>();

    public static ChromeProcessManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts Chromium with argument right after the executable and registers it as a process of
     * the launch. Throws IOException when no executable is found or the start fails.
     */
    public synchronized IProcess launch(ILaunch launch, String argument, int debugPort) throws IOException {
        // Its own profile folder, so a Chromium the user runs is neither reused nor disturbed.
        File profile = Platform.getStateLocation(FrameworkUtil.getBundle(getClass())).append("chromium-profile")
                .toFile();
        List<String> command = new ArrayList<String>();
        command.add(findChromium());
        command.add(argument);
        command.add("--remote-debugging-port=" + debugPort);
        command.add("--user-data-dir=" + profile.getAbsolutePath());
        command.add("--no-first-run");
        command.add("--no-default-browser-check");
        command.add("--disable-background-networking");
        command.add("--disable-component-update");
        command.add("--disable-sync");
        // Chromium does not start as root with its sandbox on.
        if ("root".equals(System.getProperty("user.name"))) {
            command.add("--no-sandbox");
        }
        // Chromium's helper processes inherit its output, which would keep pipes open after it ends:
        // the output goes to a file in the profile folder instead.
        profile.mkdirs();
        Process process = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(new File(profile, "chromium.log")).start();
        IProcess result = DebugPlugin.newProcess(launch, new ChromiumProcess(process), "Chromium");
        // Kept until destroyAllProcesses, which is the only place the list shrinks.
        processes.add(result);
        return result;
    }

    /**
     * Terminates each process still running, then forgets all of them. If terminate throws, the
     * loop stops and the list is not cleared.
     */
    public synchronized void destroyAllProcesses() throws DebugException {
        for (IProcess process : processes) {
            if (!process.isTerminated()) {
                process.terminate();
            }
        }
        processes.clear();
    }

    /**
     * Chromium's helper processes may outlive a SIGTERM longer than the debug framework waits (it
     * then reports "Terminate failed"): destroy ends Chromium, killing it if it takes over 5 seconds,
     * then kills the helpers left over. No process handle is offered, so the framework leaves the
     * helpers to this class.
     */
    private static class ChromiumProcess extends Process {
        private final Process process;

        ChromiumProcess(Process process) {
            this.process = process;
        }

        @Override
        public void destroy() {
            // Collected before Chromium is ended, because once it has exited its helpers are no
            // longer reachable as its descendants.
            List<ProcessHandle> helpers = process.descendants().collect(Collectors.toList());
            process.destroy();
            try {
                if (!process.waitFor(5, TimeUnit.SECONDS)) {
                    process.destroyForcibly();
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller and still makes sure Chromium is
                // killed.
                Thread.currentThread().interrupt();
                process.destroyForcibly();
            }
            helpers.forEach(ProcessHandle::destroyForcibly);
        }

        @Override
        public OutputStream getOutputStream() {
            return process.getOutputStream();
        }

        @Override
        public InputStream getInputStream() {
            return process.getInputStream();
        }

        @Override
        public InputStream getErrorStream() {
            return process.getErrorStream();
        }

        @Override
        public int waitFor() throws InterruptedException {
            return process.waitFor();
        }

        @Override
        public int exitValue() {
            return process.exitValue();
        }
    }

    /**
     * The first match wins, in PATH order, with "chromium" tried before "chromium-browser" in each
     * folder. Without PATH, only /usr/bin is searched.
     */
    private static String findChromium() throws IOException {
        for (String dir : System.getenv().getOrDefault("PATH", "/usr/bin").split(File.pathSeparator)) {
            for (String name : new String[] {"chromium", "chromium-browser"}) {
                File file = new File(dir, name);
                if (file.canExecute()) {
                    return file.getPath();
                }
            }
        }
        throw new IOException("Chromium is not installed (no chromium on the PATH).");
    }
}
