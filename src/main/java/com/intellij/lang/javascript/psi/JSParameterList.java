/*
 * A parameter list whose elements come back as a non-null array.
 */
package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.NotNull;

public interface JSParameterList extends JSElement {
  JSParameterListElement @NotNull [] getParameters();
}
