/*
 * An element that may own an attribute list, with a modifier check built on it.
 */
package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JSAttributeListOwner extends JSElement {
  @Nullable JSAttributeList getAttributeList();

  /**
   * False when the element has no attribute list, so callers need no null check.
   */
  default boolean hasModifier(@NotNull JSAttributeList.ModifierType modifier) {
    JSAttributeList attributeList = getAttributeList();
    return attributeList != null && attributeList.hasModifier(modifier);
  }
}
