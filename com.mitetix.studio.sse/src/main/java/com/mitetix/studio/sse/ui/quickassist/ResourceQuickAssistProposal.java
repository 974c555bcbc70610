/*
 * Quick-assist proposal that fills an attribute value with a file path. apply finds the workspace
 * file of the edited document through its structured model, then opens a tree chooser on that
 * file's project, filtered to the given extensions. It replaces the offset/length range with the
 * chosen file's path, made relative to the document's folder and wrapped in double quotes. The
 * caret position after the closing quote is recorded for getSelection.
 */
package com.mitetix.studio.sse.ui.quickassist;

import com.mitetix.studio.sse.plugin.Activator;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.wst.sse.core.StructuredModelManager;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;

/**
 * Lets the user choose a file of the given extensions from the project of the edited document and
 * writes its path, relative to the document and quoted, over the attribute value.
 */
@SuppressWarnings("restriction")
public class ResourceQuickAssistProposal implements ICompletionProposal {

	/**
	 * Extensions without the dot, matched ignoring case.
	 */
	private final List<String> extensions;
	private final int offset;
	private final int length;
	/**
	 * Stays -1 until a replacement succeeds; getSelection returns null until then.
	 */
	private int cursor = -1;

	public ResourceQuickAssistProposal(String[] extensions, int offset, int length) {
		this.extensions = Arrays.asList(extensions);
		this.offset = offset;
		this.length = length;
	}

	@Override
	public void apply(IDocument document) {
		IFile documentFile = getFile(document);
		if (documentFile == null) {
			// No open structured model for the document, so nothing changes.
			return;
		}
		IFile chosen = chooseFile(documentFile.getProject());
		if (chosen == null) {
			// A cancelled chooser leaves the document as it was.
			return;
		}
		// Example: document /web/pages/a.html and chosen /web/img/x.png; relative to /web/pages
		// this gives ../img/x.png.
		String path = chosen.getFullPath().makeRelativeTo(documentFile.getParent().getFullPath()).toString();
		try {
			document.replace(offset, length, '"' + path + '"');
			// Caret after the closing quote: offset 10 with path img/x.png (9 characters) gives 10
			// + 9 + 2 = 21.
			cursor = offset + path.length() + 2;
		} catch (BadLocationException e) {
			Activator.logError(e);
		}
	}

	/**
	 * Opens the file chooser on the project; null when cancelled.
	 */
	protected IFile chooseFile(IProject project) {
		// Display.getCurrent() needs the UI thread, so apply must run there.
		ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(Display.getCurrent().getActiveShell(),
				new WorkbenchLabelProvider(), new BaseWorkbenchContentProvider());
		dialog.setTitle("Choose File");
		dialog.setMessage("Select a file (" + String.join(", ", extensions) + "):");
		dialog.setAllowMultiple(false);
		dialog.setInput(project);
		dialog.addFilter(new ViewerFilter() {
			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				// Folders and projects always stay visible so the tree can be opened; files only
				// when their extension is accepted.
				return !(element instanceof IFile) || accepts((IFile) element);
			}
		});
		// OK is enabled only for exactly one file, so getFirstResult below is an IFile.
		dialog.setValidator(selection -> selection.length == 1 && selection[0] instanceof IFile
				? Status.OK_STATUS : new Status(IStatus.ERROR, Activator.PLUGIN_ID, "Select a file"));
		if (dialog.open() != Window.OK) {
			return null;
		}
		return (IFile) dialog.getFirstResult();
	}

	private boolean accepts(IFile file) {
		String extension = file.getFileExtension();
		for (String accepted : extensions) {
			// A file without extension gives null, which equalsIgnoreCase rejects; PNG matches
			// png.
			if (accepted.equalsIgnoreCase(extension)) {
				return true;
			}
		}
		return false;
	}

	private static IFile getFile(IDocument document) {
		IStructuredModel model = StructuredModelManager.getModelManager().getExistingModelForRead(document);
		if (model == null) {
			return null;
		}
		try {
			// The model's base location is read as a workspace path.
			return ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(model.getBaseLocation()));
		} finally {
			// Releases the read reference taken above, also when getFile throws.
			model.releaseFromRead();
		}
	}

	@Override
	public Point getSelection(IDocument document) {
		return cursor < 0 ? null : new Point(cursor, 0);
	}

	@Override
	public String getAdditionalProposalInfo() {
		return null;
	}

	@Override
	public String getDisplayString() {
		return "Choose file...";
	}

	@Override
	public Image getImage() {
		return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FILE);
	}

	@Override
	public IContextInformation getContextInformation() {
		return null;
	}
}
