/*
 * One entry of a parameter list: a typed element with a name and a rest flag.
 */
package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.Nullable;

public interface JSParameterListElement extends JSElement, JSTypeOwner {
  JSParameterListElement[] EMPTY_ARRAY = new JSParameterListElement[0];

  @Nullable String getName();

  boolean isRest();
}
