/*
 * Reports whether the receiver's project is a Tau project for the "isTauProject" property, and
 * returns false for any other property name.
 */
package com.mitetix.studio.uiframework.debug.core.properties;

import com.mitetix.studio.uiframework.support.util.TauProjectUtil;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * 
 * Property tester for UI element activate/deactivate
 * 
 *
 */
public class TauPropertyTester extends PropertyTester {

  private static final String PROP_IS_TAU_PROJECT = "isTauProject";

  @Override
  public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
    if (PROP_IS_TAU_PROJECT.equals(property)) {
      // The receiver must be an IResource; its enclosing project is what gets checked, so any file
      // or folder inside a Tau project passes.
      IProject project = ((IResource) receiver).getProject();
      return TauProjectUtil.isTauProject(project);
    } else {
      return false;
    }
  }
}
