/*
 * Groups tags under a namespace, default prefix and file type. At construction it indexes them by
 * name and binds each tag to this library, so a tag can report its namespace.
 */
package com.mitetix.studio.contentmodel.taglib;

import com.mitetix.studio.common.util.FileTypes;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TagLibrary {

  private Map<String, ITag> tags;
  private String namespace;
  private String defaultPrefix;
  private FileTypes fileType;

  public TagLibrary(String namespace, String defaultPrefix, String fileType, List<ITag> tags) {
    this.namespace = namespace;
    this.defaultPrefix = defaultPrefix;
    this.fileType = new FileTypes(fileType);
    this.tags = new HashMap<String, ITag>();
    // Tags sharing a name are all bound here, but the later one replaces the earlier in the map;
    // getTags iterates in HashMap order.
    for (ITag tag : tags) {
      tag.setTagLibrary(this);
      this.tags.put(tag.getName(), tag);
    }
  }

  public String getNamespace() {
    return namespace;
  }

  public String getDefaultPrefix() {
    return defaultPrefix;
  }

  public FileTypes getFileType() {
    return fileType;
  }

  public Collection<ITag> getTags() {
    return tags.values();
  }

  @Override
  public String toString() {
    return "TagLibrary [tags=" + tags + "]";
  }

  /**
   * Scans every value instead of looking up the map key; name must not be null, and the first
   * match is returned.
   */
  public ITag getTagByName(String name) {
    for (ITag tag : tags.values()) {
      if (name.equals(tag.getName())) {
        return tag;
      }
    }
    return null;
  }

  /**
   * When names differ only in case, which tag is returned depends on the map's iteration order.
   */
  public ITag getTagByNameIgnoreCase(String name) {
    for (ITag tag : tags.values()) {
      if (name.equalsIgnoreCase(tag.getName())) {
        return tag;
      }
    }
    return null;
  }
}
