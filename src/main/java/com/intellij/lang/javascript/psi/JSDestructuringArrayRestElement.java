/*
 * A rest element in array destructuring exposing a variable and a nested pattern, both nullable.
 */
package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.Nullable;

public interface JSDestructuringArrayRestElement extends JSElement {
  @Nullable JSVariable getVariable();

  @Nullable JSDestructuringElement getPattern();
}
