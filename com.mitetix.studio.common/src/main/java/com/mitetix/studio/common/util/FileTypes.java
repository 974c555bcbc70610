package com.mitetix.studio.common.util;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.core.runtime.content.IContentTypeManager;

/**
 * The content types a tag library applies to, given as one content-type id or a comma-separated
 * list of them; none given means every file.
 */
public class FileTypes {

	private List<String> contentTypeIds;

	public FileTypes(String fileTypes) {
		contentTypeIds = StringUtil.split(fileTypes, ",", true);
	}

	/**
	 * True when the file's content type, found from its name, is one of the types or a kind of one.
	 */
	public boolean accept(IFile file) {
		// No ids given means every file is accepted.
		if (contentTypeIds.isEmpty()) {
			return true;
		}
		IContentTypeManager manager = Platform.getContentTypeManager();
		// Only the file name is used, not its contents. A name with no known content type is
		// rejected, and ids unknown to the manager never match.
		for (IContentType contentType : manager.findContentTypesFor(file.getName())) {
			for (String id : contentTypeIds) {
				IContentType type = manager.getContentType(id);
				if (type != null && contentType.isKindOf(type)) {
					return true;
				}
			}
		}
		return false;
	}
}
