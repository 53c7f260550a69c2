/*
 * A parameter seen both as a variable and as a parameter item; its declaring function may be null.
 */
package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.Nullable;

public interface JSParameter extends JSVariable, JSParameterListElement, JSParameterItem, JSOptionalOwner {
  JSParameter[] EMPTY_ARRAY = new JSParameter[0];

  @Nullable JSFunction getDeclaringFunction();
}
