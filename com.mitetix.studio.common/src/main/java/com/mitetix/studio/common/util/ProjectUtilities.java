/*
 * Edits the raw classpath of the Java project behind a workspace project. One method appends an
 * entry unless an entry with the same path is already there; the other drops every entry with a
 * given path. Both rebuild the entry array and write it back with setRawClasspath, and both return
 * without doing anything when JavaCore yields no Java project.
 */
package com.mitetix.studio.common.util;

import com.mitetix.studio.common.plugin.Activator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

/**
 * project util.
 */
public class ProjectUtilities {

    /**
     * add entry to project's classpath.
     *
     * @param project  project
     * @param newEntry new entry
     */
    public static void appendJavaClassPath(IProject project, IClasspathEntry newEntry)
            throws JavaModelException {
        IJavaProject javaProject = JavaCore.create(project);
        if (javaProject == null) {
            return;
        }

        IClasspathEntry[] classpath = javaProject.getRawClasspath();
        List<IClasspathEntry> newPathList = new ArrayList<IClasspathEntry>(classpath.length);
        for (IClasspathEntry entry : classpath) {
            // Path matching depends on the OS. On Windows the path strings are compared ignoring
            // case, so /P/lib/A.jar and /p/lib/a.jar count as the same entry; elsewhere
            // IPath.equals decides.
            if (Platform.getOS().equals(Platform.OS_WIN32)) {
                if (entry.getPath().toString().equalsIgnoreCase(
                        newEntry.getPath().toString())) {
                    // A match ends the method before setRawClasspath, so the classpath is left
                    // exactly as it was.
                    return;
                } else {
                    newPathList.add(entry);
                }
            } else {
                if (entry.getPath().equals(newEntry.getPath())) {
                    return;
                } else {
                    newPathList.add(entry);
                }
            }

        }

        // The new entry goes last, after all existing entries in their original order.
        newPathList.add(newEntry);
        IClasspathEntry[] newClasspath = newPathList
                .toArray(new IClasspathEntry[newPathList.size()]);
        javaProject.setRawClasspath(newClasspath, new NullProgressMonitor());
    }


    /**
     * remove a entry from project's classpath.
     *
     * @param project project
     * @param path    need remove entry's path
     */
    public static void removeJavaClassPath(IProject project, IPath path) {
        IJavaProject javaProject = JavaCore.create(project);
        if (javaProject == null) {
            return;
        }

        List<IClasspathEntry> list = new ArrayList<>();
        try {
            for (IClasspathEntry classpathEntry : javaProject.getRawClasspath()) {
                // Here the match is exact IPath equality on every OS, and every entry with that
                // path is dropped. If none matches, the same classpath is still written back.
                if (!classpathEntry.getPath().equals(path)) {
                    list.add(classpathEntry);
                }
            }
            IClasspathEntry[] classpath = new IClasspathEntry[list.size()];
            classpath = list.toArray(classpath);

            // A JavaModelException from reading or writing the classpath is logged, and a failed
            // removal leaves the classpath unchanged.
            javaProject.setRawClasspath(classpath, null);
        } catch (JavaModelException e1) {
            Activator.logError(e1);
        }
    }
}
