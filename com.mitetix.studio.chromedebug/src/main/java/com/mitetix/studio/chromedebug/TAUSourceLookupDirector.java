/*
 * Source lookup director that maps debugger source objects to workspace files through the
 * ResourceManager given at construction. initializeParticipants registers one participant, whose
 * findSourceElements asks the manager for the IFile and returns an empty array when none is found.
 * The director also forwards VM-resource lookups to the manager and checks whether a resource lies
 * in the manager's target project.
 */
package com.mitetix.studio.chromedebug;

import org.chromium.debug.core.model.VmResourceRef;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupDirector;
import org.eclipse.debug.core.sourcelookup.ISourceLookupDirector;
import org.eclipse.debug.core.sourcelookup.ISourceLookupParticipant;

class TAUSourceLookupDirector extends AbstractSourceLookupDirector {

    /**
     * Shared by the director's own methods and by the inner participant, which reads it through
     * the enclosing instance.
     */
    private ResourceManager resourceManager;

    /**
     * Non-static inner class so it can reach the enclosing director's resourceManager.
     */
    class TAUSourceLookupParticipant implements ISourceLookupParticipant {

        @Override
        public void init(ISourceLookupDirector director) {
        }

        @Override
        public Object[] findSourceElements(Object object) throws CoreException {
            IFile sourceFile = resourceManager.findSource(object);
            if (sourceFile == null) {
                return new Object[0];
            }
            return new Object[] {sourceFile};
        }

        @Override
        public String getSourceName(Object object) throws CoreException {
            return null;
        }

        @Override
        public void dispose() {
        }

        @Override
        public void sourceContainersChanged(ISourceLookupDirector director) {
        }
    }

    public TAUSourceLookupDirector(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    @Override
    public void initializeParticipants() {
        addParticipants(new ISourceLookupParticipant[] {new TAUSourceLookupParticipant()});
    }

    public VmResourceRef findVmResourceRef(IFile resource) {
        return resourceManager.findVmResourceRef(resource);
    }

    public boolean existsInTargetProject(IResource resource) {
        // True only when the resource's project equals the target project; resources in any other
        // project give false.
        return resourceManager.getTargetProject().equals(resource.getProject());
    }
}
