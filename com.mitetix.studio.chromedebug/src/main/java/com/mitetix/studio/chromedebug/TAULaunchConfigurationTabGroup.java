/*
 * Gives the launch dialog one tab, a new TAULaunchConfigurationTab, whatever the launch mode,
 * since the mode argument is not used.
 */
package com.mitetix.studio.chromedebug;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

public class TAULaunchConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup {

    @Override
    public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
        setTabs(new ILaunchConfigurationTab[] { new TAULaunchConfigurationTab() });
    }
}
