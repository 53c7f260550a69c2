/*
 * The base of named JS entities, with defaults for the qualified name, the namespace, the context,
 * the access type and export.
 */
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList.AccessType;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.navigation.NavigationItem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The base of named JavaScript entities, real or implicit: a name, a qualified name and a namespace.
 */
public interface JSPsiElementBase extends JSElement, NavigationItem {
  /**
   * Defaults to the plain name, so unless this is overridden the qualified name equals getName.
   */
  default @Nullable String getQualifiedName() {
    return getName();
  }

  /**
   * Delegates to JSNamedTypeFactory.buildJSNamespace, passing this element.
   */
  default @NotNull JSNamespace getJSNamespace() {
    return JSNamedTypeFactory.buildJSNamespace(this);
  }

  default @NotNull JSContext getJSContext() {
    return JSContext.UNKNOWN;
  }

  /**
   * Unless overridden, an element counts as package-local and as neither exported nor exported by
   * default.
   */
  default @NotNull JSAttributeList.AccessType getAccessType() {
    return JSAttributeList.AccessType.PACKAGE_LOCAL;
  }

  default boolean isExported() {
    return false;
  }

  default boolean isExportedWithDefault() {
    return false;
  }
}
