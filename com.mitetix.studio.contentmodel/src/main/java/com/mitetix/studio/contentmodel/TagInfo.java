/*
 * Pairs a tag with the name it is written under: "prefix:name", or the bare name when the prefix
 * is null or empty.
 */
package com.mitetix.studio.contentmodel;

import com.google.common.base.Strings;
import com.mitetix.studio.contentmodel.taglib.ITag;

public class TagInfo {
	private ITag tag;
	private String tagName;

	public TagInfo(ITag tag, String prefix) {
		this.tag = tag;
		if (Strings.isNullOrEmpty(prefix)){
			tagName = tag.getName();
		}else{
			// For example, prefix "h" with tag "form" gives "h:form".
			tagName = prefix + ":" + tag.getName();
		}
	}
	
	public ITag getTag() {
		return tag;
	}
	
	public String getTagName(){
		return tagName;
	}
	
}
