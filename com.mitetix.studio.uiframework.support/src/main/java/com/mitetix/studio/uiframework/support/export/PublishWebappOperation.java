/*
 * Publishes a Tau project into a directory on the filesystem and reports progress. run checks the
 * export directory, optionally empties it, creates it if needed, and then branches on the project
 * type. An application goes under apps/<name>, next to the library, the launcher and a generated
 * <name>.html bootstrap page. A dashboard is copied to the root, with the library, a generated
 * project config and a launcher only when the project has none. Scenes are compiled after the
 * copies in both cases. Failures reach the caller as InvocationTargetException, and
 * InterruptedException passes through unchanged.
 */
package com.mitetix.studio.uiframework.support.export;

import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableMap;
import com.google.common.io.Files;
import com.mitetix.studio.common.util.FolderCopyOperation;
import com.mitetix.studio.common.util.TemplateUtil;
import com.mitetix.studio.uiframework.support.Constants;
import com.mitetix.studio.uiframework.support.lib.TauLibraryUtil;
import com.mitetix.studio.uiframework.support.plugin.Activator;
import com.mitetix.studio.uiframework.support.util.CompileSceneOperation;
import com.mitetix.studio.uiframework.support.util.TauProjectUtil;
import com.mitetix.studio.uiframework.support.util.TauProjectUtil.ProjectType;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.ui.dialogs.IOverwriteQuery;

public class PublishWebappOperation implements IRunnableWithProgress {

    private static final String BOOTSTRAP_TEMPLATE = "/templates/publish/bootstrap.html";
    private IProject project;
    private IPath exportPath;
    private IOverwriteQuery overwriteQuery;
    /**
     * Used only when copying project contents; the library copies always pass true.
     */
    private boolean overwrite;
    /**
     * When true, an existing export directory is emptied before publishing.
     */
    private boolean clear;

    public PublishWebappOperation(final IProject project, final IPath exportPath, final boolean overwrite,
            final boolean clear, IOverwriteQuery overwriteQuery) {
        super();
        this.project = project;
        this.exportPath = exportPath;
        this.overwrite = overwrite;
        this.clear = clear;
        this.overwriteQuery = overwriteQuery;
    }

    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        try {
            monitor.beginTask("Publish", IProgressMonitor.UNKNOWN);
            File exportDir = this.exportPath.toFile();
            if (exportDir.exists()) {
                // An existing regular file at the export path is rejected.
                if (!exportDir.isDirectory()) {
                    throw new RuntimeException("Invalid publish directory");
                }
                if (clear) {
                    // Guava removes the directory's contents but keeps the directory itself, so
                    // the mkdirs branch below is skipped.
                    Files.deleteDirectoryContents(exportDir);
                }
            }
            if (!exportDir.exists()) {
                if (!exportDir.mkdirs()) {
                    throw new IOException("Unable to create dir: " + exportDir);
                }
            }

            ProjectType projectType = TauProjectUtil.getProjectType(project);
            if (projectType == ProjectType.APPLICATION) {
                publishAppProject(monitor);
            } else if (projectType == ProjectType.DASHBOARD) {
                publishDashboardProject(monitor);
            } else {
                // Reached when the project is neither an application nor a dashboard; the
                // exception is wrapped in InvocationTargetException below.
                throw new RuntimeException("Unrecheable code");
            }

            monitor.done();
        } catch (Throwable e) {
            // Cancellation keeps its own type. Every other failure, including the
            // RuntimeExceptions thrown above, becomes an InvocationTargetException.
            if (e instanceof InterruptedException) {
                throw (InterruptedException) e;
            } else {
                throw new InvocationTargetException(e);
            }
        }
    }

    private void publishDashboardProject(IProgressMonitor monitor) throws InterruptedException, IOException,
            CoreException {
        IPath dashboardLocation = project.getLocation();
        FolderCopyOperation op1 = new FolderCopyOperation(dashboardLocation, exportPath, overwrite, overwriteQuery,
                "^\\..*", monitor);
        op1.run(monitor);

        // The library goes into lib with overwriting forced to true, regardless of the overwrite
        // flag.
        FolderCopyOperation op2 = new FolderCopyOperation(TauLibraryUtil.getLibLocation(),
                exportPath.append(Constants.LIB_FOLDER), true, overwriteQuery,
                "^\\..*", monitor);
        op2.run(monitor);

        CompileSceneOperation op3 = new CompileSceneOperation(project, exportPath);
        op3.run();
        
        TauProjectUtil.generateProjectConfig(project,exportPath);

        // A launcher.html that belongs to the project was already copied by op1; copying the
        // bundled launcher only when it is absent keeps the project's own file.
        if (!project.getFile(Constants.LAUNCHER_FILE).exists()) {
            String launchFile = TauLibraryUtil.getLauncherPath() + "/" + Constants.LAUNCHER_FILE;
            Files.copy(new File(launchFile), exportPath.append(Constants.LAUNCHER_FILE).toFile());
        }
    }

    private void publishAppProject(IProgressMonitor monitor) throws IOException, InterruptedException {
        File appsFile = exportPath.append(Constants.APPS_FOLDER).toFile();
        if (!appsFile.exists()) {
            appsFile.mkdir();
        }
        IPath destAppPath = exportPath.append(Constants.APPS_FOLDER).append(project.getName());
        IPath destLibPath = exportPath.append(Constants.LIB_FOLDER);

        // copy launcher file
        String launchFile = TauLibraryUtil.getLauncherPath() + "/" + Constants.LAUNCHER_FILE;
        // Guava copies bytes into the destination, so an existing launcher.html is replaced
        // whatever the overwrite flag says.
        Files.copy(new File(launchFile), exportPath.append(Constants.LAUNCHER_FILE).toFile());
        // copy library
        FolderCopyOperation op1 = new FolderCopyOperation(TauLibraryUtil.getLibLocation(), destLibPath, true,
                overwriteQuery, "^\\..*", monitor);
        op1.run(monitor);

        // copy app contents
        FolderCopyOperation op2 = new FolderCopyOperation(project.getLocation(), destAppPath, overwrite, overwriteQuery,
                "^\\..*", monitor);
        op2.run(monitor);

        // compile scene
        CompileSceneOperation op3 = new CompileSceneOperation(project, destAppPath);
        // Scenes compile into the copied app folder, after the project contents are in place.
        op3.run();

        Template bootstrapTemplate = TemplateUtil.getTemplate(Activator.getDefault().getBundle(), BOOTSTRAP_TEMPLATE);
        // The template's appName variable is set to the project name, and the result is written as
        // UTF-8 to <name>.html at the export root.
        String html = TemplateUtil.evaluate(bootstrapTemplate, ImmutableMap.of("appName", project.getName()));
        Files.write(html,
                exportPath.append(project.getName() + ".html").toFile(), Charsets.UTF_8);
    }
}
