/*
 * Wraps a metadata TagType with its resolved properties. At construction it splits the
 * comma-separated child and ancestor attributes into lists and classifies the allowed children
 * into an AllowedChildren kind. Unset attributes leave the defaults of ANY and empty lists, so a
 * tag that declares nothing accepts any content. The owning TagLibrary binds itself through
 * setTagLibrary, and getNamespace depends on that binding.
 */
package com.mitetix.studio.contentmodel.taglib;

import com.google.common.base.Strings;
import com.mitetix.studio.common.util.StringUtil;
import com.mitetix.studio.metadata.PropertyCategoryType;
import com.mitetix.studio.metadata.TagType;

import java.util.Collections;
import java.util.List;

public class Tag implements ITag {

  private static final String PCDATA = "#PCDATA";
  private static final String ANY = "ANY";
  private static final String ELEMENT_ONLY = "ELEMENT_ONLY";
  private static final String EMPTY = "EMPTY";

  private TagType tagType;
  private List<IProperty> properties;
  private TagLibrary tagLibrary;

  /**
   * True when at least one property is in the CSS category; set once in init.
   */
  private boolean hasStyleProperty;
  // internal attributes
  private AllowedChildren allowedChildren = AllowedChildren.ANY;
  /**
   * These defaults are shared immutable lists, replaced only when init finds the matching
   * attribute, so callers must not modify what the getters return.
   */
  private List<String> allowedChilds = Collections.<String> emptyList();
  private List<String> preferredChilds = Collections.<String> emptyList();
  private List<String> requiredAncestors = Collections.<String> emptyList();
  private List<String> requiredParents = Collections.<String> emptyList();
  private List<String> prohibitedAncestors = Collections.<String> emptyList();

  public Tag(TagType tagType, List<IProperty> properties) {
    this.tagType = tagType;
    this.properties = properties;
    init();
  }

  private void init() {
    for (IProperty property : properties) {
      if (property.getCategory() == PropertyCategoryType.CSS) {
        hasStyleProperty = true;
        break;
      }
    }
    String allowedChilds = tagType.getAllowedChilds();
    if (!Strings.isNullOrEmpty(allowedChilds)) {
      List<String> strs = StringUtil.split(allowedChilds, ",", true);
      if (!strs.isEmpty()) {
        // Only the first token is compared with the keywords, after upper-casing, so keywords
        // match in any case there. A keyword first ends the parse and leaves allowedChilds empty:
        // "ELEMENT_ONLY, li" gives ELEMENT_ONLY with no names.
        String upperFirst = strs.get(0).toUpperCase();
        if (EMPTY.equals(upperFirst)) {
          allowedChildren = AllowedChildren.EMPTY;
        } else if (ELEMENT_ONLY.equals(upperFirst)) {
          allowedChildren = AllowedChildren.ELEMENT_ONLY;
        } else if (ANY.equals(upperFirst)) {
          allowedChildren = AllowedChildren.ANY;
        } else if (strs.size() == 1) {
          if (PCDATA.equals(upperFirst)) {
            allowedChildren = AllowedChildren.TEXT_ONLY;
          } else {
            allowedChildren = AllowedChildren.SPECIFIED_ONLY;
            this.allowedChilds = strs;
          }
        } else {
          // Several tokens: the first exact "#PCDATA" is removed, and the rest become the names.
          // "#PCDATA, b, i" gives TEXT_N_SPECIFIED with [b, i]; "li, ol" gives SPECIFIED_ONLY with
          // [li, ol].
          if (strs.remove(PCDATA)) {
            allowedChildren = AllowedChildren.TEXT_N_SPECIFIED;
          } else {
            allowedChildren = AllowedChildren.SPECIFIED_ONLY;
          }
          this.allowedChilds = strs;
        }
      }
    }
    String preferredChilds = tagType.getPreferredChilds();
    if (!Strings.isNullOrEmpty(preferredChilds)) {
      this.preferredChilds = StringUtil.split(preferredChilds, ",", true);
    }
    String requiredAncestors = tagType.getRequiredAncestors();
    if (!Strings.isNullOrEmpty(requiredAncestors)) {
      this.requiredAncestors = StringUtil.split(requiredAncestors, ",", true);
    }
    String requiredParents = tagType.getRequiredParents();
    if (!Strings.isNullOrEmpty(requiredParents)) {
      this.requiredParents = StringUtil.split(requiredParents, ",", true);
    }
    String prohibitedAncestors = tagType.getProhibitedAncestors();
    if (!Strings.isNullOrEmpty(prohibitedAncestors)) {
      this.prohibitedAncestors = StringUtil.split(prohibitedAncestors, ",", true);
    }
  }

  @Override
  public String getName() {
    return tagType.getName();
  }

  @Override
  public List<IProperty> getProperties() {
    return properties;
  }

  @Override
  public IProperty getPropertyByName(String propertyName) {
    for (IProperty prop : properties) {
      // Exact, case-sensitive match on the first property with that name; null when none matches.
      if (prop.getName().equals(propertyName)) {
        return prop;
      }
    }
    return null;
  }

  @Override
  public AllowedChildren getAllowedChildren() {
    return allowedChildren;
  }

  @Override
  public List<String> getAllowedChilds() {
    return allowedChilds;
  }

  @Override
  public String getDescription() {
    return tagType.getDescription();
  }

  @Override
  public String getDisplayName() {
    return tagType.getDisplayName();
  }

  @Override
  public String getFamily() {
    return tagType.getFamily();
  }

  @Override
  public String getIcon() {
    return tagType.getIcon();
  }

  @Override
  public List<String> getPreferredChilds() {
    return preferredChilds;
  }

  @Override
  public List<String> getRequiredAncestors() {
    return requiredAncestors;
  }

  @Override
  public List<String> getRequiredParents() {
    return requiredParents;
  }

  @Override
  public boolean isDeprecated() {
    return tagType.isDeprecated();
  }

  @Override
  public boolean isExpert() {
    return tagType.isExpert();
  }

  @Override
  public boolean isHidden() {
    return tagType.isHidden();
  }

  @Override
  public String toString() {
    return "\nTag [" + getName() + "] [properties=" + properties;
  }

  @Override
  public void setTagLibrary(TagLibrary tagLibrary) {
    this.tagLibrary = tagLibrary;
  }

  @Override
  public TagLibrary getTagLibrary() {
    return tagLibrary;
  }

  @Override
  public boolean hasStyleProperty() {
    return hasStyleProperty;
  }

  @Override
  public List<String> getProhibitedAncestors() {
    return prohibitedAncestors;
  }

  @Override
  public String getNamespace() {
    // Throws NullPointerException if no library has called setTagLibrary on this tag.
    return tagLibrary.getNamespace();
  }
}
