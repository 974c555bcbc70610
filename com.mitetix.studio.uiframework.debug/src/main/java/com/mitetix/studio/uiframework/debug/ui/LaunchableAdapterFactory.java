package com.mitetix.studio.uiframework.debug.ui;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.debug.ui.actions.ILaunchable;

/**
 * Makes resources launchable, so that the Run As and Debug As menus, which hold the TAU launch
 * shortcuts, are offered on them.
 */
public class LaunchableAdapterFactory implements IAdapterFactory {

  /**
   * ILaunchable has no methods, so one shared instance serves every object.
   */
  private static final ILaunchable LAUNCHABLE = new ILaunchable() {};

  @Override
  public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
    // Any other adapter type yields null.
    return ILaunchable.class.equals(adapterType) ? adapterType.cast(LAUNCHABLE) : null;
  }

  @Override
  public Class<?>[] getAdapterList() {
    return new Class<?>[] {ILaunchable.class};
  }
}
