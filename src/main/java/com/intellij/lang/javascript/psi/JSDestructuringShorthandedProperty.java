/*
 * Narrows the inherited destructuring element of a property to a nullable variable.
 */
package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.Nullable;

public interface JSDestructuringShorthandedProperty extends JSDestructuringProperty {
  @Override
  @Nullable JSVariable getDestructuringElement();
}
