/*
 * Checks that OpenStoreAction opens the workbench's external browser on the expected store
 * launcher address. A shell script is made the current external browser, the action runs, and the
 * test then waits for the file the script writes and compares its contents. finally restores the
 * previous browser and browser choice and removes the script and its folder, so the workbench
 * settings survive a failing assert.
 */
package com.mitetix.studio.tests.publish;

import static com.mitetix.studio.tests.publish.PublishTests.*;
import static org.junit.Assert.assertEquals;

import com.mitetix.studio.uiframework.support.actions.OpenStoreAction;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.browser.BrowserManager;
import org.eclipse.ui.internal.browser.IBrowserDescriptor;
import org.eclipse.ui.internal.browser.IBrowserDescriptorWorkingCopy;
import org.eclipse.ui.internal.browser.WebBrowserPreference;
import org.junit.Test;

public class OpenStoreActionTest {

	/** The workbench browser is set to an external browser that records the address it is given. */
	@Test
	public void openStoreOpensTheBrowserOnTheStoreAddress() throws Exception {
		Path dir = Files.createTempDirectory("browser");
		Path opened = dir.resolve("opened.txt");
		// echo adds a newline, which is why the expected text ends with one; the %URL% parameter
		// set below makes the address the script's first argument.
		Path script = Files.write(dir.resolve("browser.sh"), ("#!/bin/sh\necho \"$1\" > " + opened + "\n").getBytes());
		script.toFile().setExecutable(true);
		BrowserManager manager = BrowserManager.getInstance();
		// Both settings are read before any change so finally can put them back.
		IBrowserDescriptor previous = manager.getCurrentWebBrowser();
		int choice = WebBrowserPreference.getBrowserChoice();
		IBrowserDescriptorWorkingCopy copy = manager.createExternalWebBrowser();
		copy.setName("Recorder");
		copy.setLocation(script.toString());
		copy.setParameters("%URL%");
		IBrowserDescriptor recorder = copy.save();
		try {
			manager.setCurrentWebBrowser(recorder);
			// EXTERNAL makes the workbench use the current external browser rather than an
			// internal one.
			WebBrowserPreference.setBrowserChoice(WebBrowserPreference.EXTERNAL);
			ui(() -> {
				OpenStoreAction action = new OpenStoreAction();
				action.init(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
				action.run(new Action() {
				});
				return null;
			});
			// Polls up to 100 times at 100 ms, about 10 seconds, for the script to create the
			// file.
			for (int i = 0; i < 100 && !Files.exists(opened); i++) {
				Thread.sleep(100);
			}
			// The file can exist before echo has finished writing, so a short extra wait lets its
			// contents settle.
			Thread.sleep(200);
			assertEquals("http://store.example:8099/tau/launcher.html?app=storeserver\n", read(opened));
		} finally {
			// There may have been no current browser before; only a non-null one is restored.
			if (previous != null) {
				manager.setCurrentWebBrowser(previous);
			}
			WebBrowserPreference.setBrowserChoice(choice);
			recorder.delete();
			deleteTree(dir);
		}
	}
}
