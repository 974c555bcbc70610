/*
 * Fans workspace resource events out to per-resource listeners and to listeners told when a
 * project closes or is deleted. A shared instance registers itself with the workspace when
 * constructed, and callers register a Listener for a resource. On each post-change event the delta
 * is searched for every registered resource. Before a project is closed or deleted, all
 * registrations for resources in that project are dropped first, and only then are the project
 * listeners called.
 */
package com.mitetix.studio.common.util;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * resource change listener.
 */
public class ResourceChangeListener implements IResourceChangeListener {
    /**
     * Created eagerly when the class loads, which also subscribes it to workspace events. The
     * constructor is public, so any further instance subscribes as well.
     */
    private static ResourceChangeListener instance = new ResourceChangeListener();

    /**
     * A HashMultimap keeps each resource-listener pair once, so adding the same pair twice still
     * yields one callback per event.
     */
    private Multimap<IResource, Listener> listeners = HashMultimap.create();

    /**
     * A plain list: a listener added twice is called twice, and remove drops only its first
     * occurrence.
     */
    private List<ProjectInaccessibleListener> projectInaccessibleListeners = new ArrayList<>();

    /**
     * constructor.
     */
    public ResourceChangeListener() {
        ResourcesPlugin.getWorkspace().addResourceChangeListener(this,
                IResourceChangeEvent.POST_CHANGE | IResourceChangeEvent.PRE_CLOSE
                        | IResourceChangeEvent.PRE_DELETE);
    }

    public static ResourceChangeListener instance() {
        return instance;
    }

    public void addListener(IResource resource, Listener listner) {
        listeners.put(resource, listner);
    }

    public void removeListener(IFile configJson, Listener listener) {
        listeners.remove(configJson, listener);
    }

    public void addProjectInaccessibleListener(ProjectInaccessibleListener projectInaccessibleListener) {
        projectInaccessibleListeners.add(projectInaccessibleListener);
    }

    public void removeProjectInaccessibleListener(ProjectInaccessibleListener projectInaccessibleListener) {
        projectInaccessibleListeners.remove(projectInaccessibleListener);
    }

    @Override
    public void resourceChanged(IResourceChangeEvent event) {
        if (event.getType() == IResourceChangeEvent.PRE_CLOSE
                || event.getType() == IResourceChangeEvent.PRE_DELETE) {
            IResource resource = event.getResource();
            if (resource.getType() == IResource.PROJECT) {
                // Removal goes through the iterator so entries can be dropped while walking the
                // entries view. A registration matches when its resource's project equals the
                // project being closed or deleted.
                Iterator<Map.Entry<IResource, Listener>> iterator = listeners.entries().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<IResource, Listener> entry = iterator.next();
                    if (entry.getKey().getProject().equals(resource)) {
                        iterator.remove();
                    }
                }

                for (ProjectInaccessibleListener projectInaccessibleListener : projectInaccessibleListeners) {
                    projectInaccessibleListener.projectInaccessible((IProject) resource);
                }
            }
            // Close and delete events end here, so listeners get no delta callback for them.
            return;
        }

        IResourceDelta eventDelta = event.getDelta();
        for (Map.Entry<IResource, Listener> entry : listeners.entries()) {
            IResource resource = entry.getKey();
            // getFullPath is workspace-relative, which matches the post-change delta rooted at the
            // workspace root. A resource untouched by the event yields null and is skipped.
            IResourceDelta delta = eventDelta.findMember(resource.getFullPath());
            if (delta != null) {
                final int kind = delta.getKind();
                // Additions and removals are always reported. A change is reported only when its
                // CONTENT flag is set, so a change carrying only other flags produces no callback.
                if (kind == IResourceDelta.ADDED || kind == IResourceDelta.REMOVED) {
                    Listener listener = entry.getValue();
                    listener.resourceChanged(resource, delta.getKind());
                } else if (kind == IResourceDelta.CHANGED) {
                    if ((delta.getFlags() & IResourceDelta.CONTENT) != 0) {
                        Listener listener = entry.getValue();
                        listener.resourceChanged(resource, delta.getKind());
                    }
                }
            }
        }
    }

    public interface Listener {

        void resourceChanged(IResource resource, int deltaKind);
    }

    public interface ProjectInaccessibleListener {
        void projectInaccessible(IProject project);
    }
}
