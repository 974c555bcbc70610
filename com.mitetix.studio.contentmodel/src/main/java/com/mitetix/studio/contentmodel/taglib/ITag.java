package com.mitetix.studio.contentmodel.taglib;

import java.util.List;

/**
 * each tag can belongs to at most one TagLibrary, which is set by
 * TagLibrary via ITag.setTagLibrary
 */
public interface ITag {

	/**
	 * Also the key under which TagLibrary stores the tag.
	 */
	public String getName();

	public List<IProperty> getProperties();

	public IProperty getPropertyByName(String propertyName);

	public AllowedChildren getAllowedChildren();

	public List<String> getAllowedChilds();

	public List<String> getPreferredChilds();

	public List<String> getRequiredAncestors();

	public List<String> getRequiredParents();

	public List<String> getProhibitedAncestors();

	/**
	 * the Tag docs.
	 * 
	 * @return tag docs
	 */
	public String getDescription();

	public String getDisplayName();

	public String getFamily();

	/**
	 * get the tag icon path relative plugin. e.g. ../html/icons/elcl16/div.gif
	 * 
	 * @return tag icon path
	 */
	public String getIcon();

	boolean isDeprecated();

	boolean isExpert();

	boolean isHidden();

	/**
	 * Called by the TagLibrary constructor; calling it again moves the tag to the other library.
	 */
	public void setTagLibrary(TagLibrary tagLibrary);

	public TagLibrary getTagLibrary();
	
	public boolean hasStyleProperty();
	
	/**
	 * Fails while no library is set, since it asks the library for the namespace.
	 */
	public String getNamespace();
}
