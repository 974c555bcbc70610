/*
 * Declares an empty class with no fields or methods.
 */
package com.mitetix.studio.uiframework.support.config;

public class ProjectConfig{
}
