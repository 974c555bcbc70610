/*
 * Keeps a list of namespace URIs for each Eclipse project. The list is stored as "namespace"
 * children with a "uri" value in an XML settings file under the project's .settings folder.
 * Callers use the one shared manager from instance(), which creates one ProjectNamespace per
 * project the first time that project is used. Each ProjectNamespace reads the file once and
 * caches the result. It writes or deletes the file on update, and watches the file through
 * ResourceChangeListener so that a change drops the cache and notifies the
 * NamespaceChangeListeners registered for that project.
 */
package com.mitetix.studio.contentmodel;

import com.google.common.collect.Lists;
import com.mitetix.studio.common.util.DOMModelUtil;
import com.mitetix.studio.common.util.ResourceChangeListener;
import com.mitetix.studio.common.util.XMLMemento;
import com.mitetix.studio.contentmodel.plugin.Activator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMNode;

public class NamespaceManager {
	private static NamespaceManager instance;
	
	/**
	 * State for one project: the settings file handle, the cached URI list and the listeners for
	 * that project.
	 */
	private class ProjectNamespace implements ResourceChangeListener.Listener{

		private static final String SETTING_FILE = ".settings/com.mitetix.studio.contentmodel.projectNamespace.xml";
		private static final String NAMESPACE = "namespace";
		private static final String ROOT = "namespaces";
		private static final String URI = "uri";

		/**
		 * Null means the file has not been read yet; reset() sets it back to null so the next read
		 * reloads from disk.
		 */
		Collection<String> availableNamespace;
		
		IFile settingFile;
		
		ListenerList listeners = new ListenerList();
		
		public ProjectNamespace(IProject project) {
			settingFile = project.getFile(SETTING_FILE);
			// Registers once per project, because getProjectNamespace creates at most one instance
			// per project key.
			ResourceChangeListener.instance().addListener(settingFile, this);
		}
		
		Collection<String> getAvailabeNamespace(){
			// The cached collection is returned as it is, so callers see the same object until
			// reset() clears it.
			if (availableNamespace != null){
				return availableNamespace;
			}
			XMLMemento memento = getMemento();
			if (memento == null){
				// A missing file caches an immutable empty list, which is why add and remove copy
				// the list before changing it.
				availableNamespace = Collections.emptyList();
				return availableNamespace;
			}
			List<String> namespaces = new ArrayList<String>();
			for(XMLMemento childMem : memento.getChildren(NAMESPACE)){
				// Entries keep file order, and duplicates in the file are kept.
				namespaces.add(childMem.getString(URI));
			}
			availableNamespace = namespaces;
			return availableNamespace;
		}
		
		private XMLMemento getMemento() {
			if (settingFile.exists()){
				return  XMLMemento.loadMemento(settingFile);
			}else{
				return null;
			}
		}

		void setAvailableNamespace(Collection<String> namespaces){
			// An empty collection deletes the file instead of writing an empty root; a failed
			// delete is logged, not thrown. The cached list is not changed here; only reset()
			// clears it.
			if (namespaces.isEmpty()){
				if (settingFile.exists()){
					try {
						settingFile.delete(true, new NullProgressMonitor());
					} catch (CoreException e) {
						Activator.logError(e);
					}
				}
				return;
			}
			// Each URI becomes one "namespace" child under a "namespaces" root, the same shape
			// getAvailabeNamespace reads back.
			XMLMemento writeRoot = XMLMemento.createWriteRoot(ROOT);
			for(String namespace : namespaces){
				XMLMemento child = writeRoot.createChild(NAMESPACE);
				child.putString(URI, namespace);
			}
			writeRoot.save(settingFile);
		}
		
		void reset(){
			availableNamespace = null;
		}

		public void resourceChanged(IResource resource, int deltaKind) {
			// The cache is dropped before listeners run, so a listener that reads the namespaces
			// gets the file's new contents.
			reset();
			for(Object object : listeners.getListeners()){
				// Entries added through addNamespaceChangeListener are NamespaceChangeListeners,
				// so the cast holds for them.
				NamespaceChangeListener listener = (NamespaceChangeListener)object;
				listener.namespaceChanged();
			}
		}
		
	}
	
	/**
	 * Entries are created on demand and no method here removes them, so each project's file
	 * watcher stays registered.
	 */
	private Map<IProject, ProjectNamespace> map = new HashMap<IProject, ProjectNamespace>();
	
	public Collection<String> getAvailableNamespaceURI(IDOMNode node){
		IProject project = DOMModelUtil.getProjectFor(node);
		return getAvailableNamespaceURI(project);
	}

	public Collection<String> getAvailableNamespaceURI(IProject project){
		ProjectNamespace projectNamespace = getProjectNamespace(project);
		return projectNamespace.getAvailabeNamespace();
	}
	
	public void setAvaialableNamespaceURI(IProject project, Collection<String> namespaces){
		ProjectNamespace projectNamespace = getProjectNamespace(project);
		projectNamespace.setAvailableNamespace(namespaces);
	}
	
	/**
	 * Every public method goes through here, so even removing a listener creates the project's
	 * entry if it is absent.
	 */
	private ProjectNamespace getProjectNamespace(IProject project){
		ProjectNamespace projectNamespace = map.get(project);
		if (projectNamespace == null){
			projectNamespace = new ProjectNamespace(project);
			map.put(project, projectNamespace);
		}
		return projectNamespace;
	}
	
	public static NamespaceManager instance(){
		if (instance == null){
			instance = new NamespaceManager();
		}
		return instance;
	}

	public void addNamespaceChangeListener(NamespaceChangeListener listener, IProject project) {
		ProjectNamespace projectNamespace = getProjectNamespace(project);
		projectNamespace.listeners.add(listener);
	}

	public void removeNamespaceChangeListener(NamespaceChangeListener listener, IProject project) {
		ProjectNamespace projectNamespace = getProjectNamespace(project);
		projectNamespace.listeners.remove(listener);
	}
	
	public void addAvaialableNamespaceURI(IProject project, String namespace){
		// Copies into a mutable list because the cached collection may be the immutable empty
		// list; a URI already present is appended again.
		List<String> availableNamespaceURI = Lists.newArrayList(getAvailableNamespaceURI(project));
		availableNamespaceURI.add(namespace);
		setAvaialableNamespaceURI(project, availableNamespaceURI);
	}
	
	public void removeAvaialableNamespaceURI(IProject project, String namespace){
		List<String> availableNamespaceURI = Lists.newArrayList(getAvailableNamespaceURI(project));
		// Removes only the first equal entry; removing the last URI leaves an empty list, which
		// deletes the settings file.
		availableNamespaceURI.remove(namespace);
		setAvaialableNamespaceURI(project, availableNamespaceURI);
	}

}
