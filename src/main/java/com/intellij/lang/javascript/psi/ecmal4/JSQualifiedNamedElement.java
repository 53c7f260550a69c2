package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSDocOwner;
import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSQualifiedName;

import org.jetbrains.annotations.Nullable;

/**
 * A named element with a qualified name built from its namespace and its own name.
 */
public interface JSQualifiedNamedElement extends JSNamedElement, JSElementBase, JSDocOwner {
  @Nullable JSQualifiedName getNamespace();

  /**
   * Returns the same value as getNamespace unless an implementation overrides it.
   */
  default @Nullable JSQualifiedName getNamespace_2() {
    return getNamespace();
  }

  boolean isNamespaceExplicitlyDeclared();

  /**
   * False unless overridden; JSClassBase.findPrivateMembersByName only returns members for which
   * this is true.
   */
  default boolean isPrivateName() {
    return false;
  }
}
