/*
 * A named property in object destructuring, with a nullable target element and a rest flag.
 */
package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.Nullable;

public interface JSDestructuringProperty extends JSNamedElement {
  @Nullable JSInitializerOwner getDestructuringElement();

  boolean isRest();
}
