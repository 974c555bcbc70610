/*
 * Gathers TypeResolver contributions from this plug-in's TypeResolver extension point into a
 * multimap keyed by the namespace attribute. The map is filled on the first call to get and kept
 * for the life of the class. get then collects the resolvers for each requested namespace, in the
 * order the namespaces are given.
 */
package com.mitetix.studio.contentmodel.plugin;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.mitetix.studio.common.util.ExtensionPointUtil;
import com.mitetix.studio.contentmodel.TypeResolver;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class TypeResolverRegistry {

  private static final String EXTENSION_ID = "TypeResolver";

  private static final String ATTR_NAMESPACE = "namespace";
  private static final String ATTR_CLASS = "class";

  /**
   * Null means not loaded yet. A HashMultimap keeps no order among the resolvers of one namespace
   * and drops an equal resolver put twice under the same key.
   */
  private static Multimap<String, TypeResolver> map = null;

  private static void load() {
    map = HashMultimap.create();
    for (IConfigurationElement element : ExtensionPointUtil.getConfigurationElements(
        Activator.PLUGIN_ID, EXTENSION_ID)) {
      try {
        // Instantiates the class named by the class attribute; objects that are not TypeResolvers
        // and CoreExceptions are logged, and that element is skipped.
        Object extension = element.createExecutableExtension(ATTR_CLASS);
        if (!(extension instanceof TypeResolver)) {
          Activator
              .logError("Type resolver should implements com.mitetix.studio.contentmodel.namespace.TypeResolver. Lookup contributor: "
                  + element.getContributor().getName());
        } else {
          String namespace = element.getAttribute(ATTR_NAMESPACE);
          map.put(namespace, (TypeResolver)extension);
        }
      } catch (CoreException e) {
        Activator.logError(e);
      }
    }
  }

  public static synchronized Collection<TypeResolver> get(Collection<String> namespaces) {
    // Lazy load under the class lock, so no caller sees the map while load() fills it.
    if (map == null) {
      load();
    }
    // The list is created only on the first match, so a call with no matches returns the shared
    // immutable empty list. Example: namespaces [a, b] with r1 under a and r2 under b give [r1,
    // r2]; a namespace listed twice adds its resolvers twice.
    List<TypeResolver> list = null;
    for (String ns : namespaces) {
      Collection<TypeResolver> resolvers = map.get(ns);
      if (resolvers != null && !resolvers.isEmpty()) {
        if (list == null) {
          list = Lists.newArrayList();
        }
        list.addAll(resolvers);
      }
    }
    return list != null ? list : Collections.<TypeResolver> emptyList();
  }
}
