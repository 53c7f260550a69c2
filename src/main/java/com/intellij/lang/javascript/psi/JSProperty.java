/*
 * A property of an object literal: named, possibly initialized, typed and carrying JSDoc.
 */
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;

public interface JSProperty extends JSQualifiedNamedElement, JSInitializerOwner, JSTypeOwner, JSImplicitElementProvider, JSDocOwner {
  JSProperty[] EMPTY_ARRAY = new JSProperty[0];

  /**
   * Getter and setter accessors are told apart by isGetProperty and isSetProperty.
   */
  boolean isGetProperty();

  boolean isSetProperty();

  boolean isShorthanded();

  boolean expandShorthand();

  boolean collapseToShorthand();

  boolean isNumericKey();
}
