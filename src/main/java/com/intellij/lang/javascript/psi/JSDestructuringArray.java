/*
 * An array destructuring pattern giving its elements without and with the rest element, plus the
 * rest element alone, which may be null.
 */
package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JSDestructuringArray extends JSDestructuringContainer {
  JSInitializerOwner @NotNull [] getElements();

  JSElement @NotNull [] getElementsWithRest();

  @Nullable JSDestructuringArrayRestElement getRestElement();
}
