/*
 * Compiles every scene file under a workspace container into an output directory that mirrors the
 * project's folder layout. run builds one SceneCompiler with a namespace mapping, stores it in a
 * field, then walks the container tree depth first; each scene file found sets the compiler's
 * source and output directories before it is compiled. Checked failures leave run wrapped in a
 * RuntimeException.
 */
package com.mitetix.studio.uiframework.support.util;

import com.google.common.collect.ImmutableMap;
import com.mitetix.studio.uiframework.scenecompiler.SceneCompiler;
import com.mitetix.studio.uiframework.support.Constants;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

public class CompileSceneOperation implements Runnable {
    private IContainer sourceContainer;
    private IPath compiledSceneOutPath;
    private SceneCompiler sceneCompiler;
    
    public CompileSceneOperation(IContainer container, IPath outputPath) {
        sourceContainer = container;
        compiledSceneOutPath = outputPath;
    }
    
    @Override
    public void run() {
        try {
            // A new compiler per run; compileScenes reads this field, so it must be set before the
            // walk starts.
            sceneCompiler = new SceneCompiler();
            sceneCompiler.setNamespaceMappings(
                    ImmutableMap.of(Constants.SCENE_NAMESPACE, "tau.ui"));
            compileScenes(sourceContainer);
        } catch (Exception e) {
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            throw new RuntimeException(e);
        }
    }
    
    private void compileScenes(IContainer container) throws Exception {
        for (IResource resource : container.members()) {
            // Folders whose names start with a dot are skipped entirely, including their
            // subfolders.
            if (resource.getType() == IResource.FOLDER && !resource.getName().startsWith(".")) {
                compileScenes((IContainer)resource);
            } else if (resource.getType() == IResource.FILE && "scene".equals(resource.getFileExtension())) {
                sceneCompiler.setSrcDir(container.getLocation().toString());
                // The project segment is dropped so output mirrors folders within the project:
                // container /proj/ui/main gives ui/main, appended to the output path.
                IPath projectRelativePath = container.getFullPath().removeFirstSegments(1);
                sceneCompiler.setOutDir(compiledSceneOutPath.append(projectRelativePath).toString());
                sceneCompiler.run(resource.getName());
            }
        }
    }

}
