/*
 * A field variable that can be optional, with a shared empty array.
 */
package com.intellij.lang.javascript.psi;

public interface JSField extends JSFieldVariable, JSOptionalOwner {
  JSField[] EMPTY_ARRAY = new JSField[0];
}
