/*
 * Declares a call's argument expressions, never null, and whether a spread element is among them.
 */
package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.NotNull;

public interface JSArgumentList extends JSElement {
  JSExpression @NotNull [] getArguments();

  boolean hasSpreadElement();
}
