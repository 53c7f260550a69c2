/*
 * A source element that is a statement, with a shared empty array.
 */
package com.intellij.lang.javascript.psi;

public interface JSStatement extends JSSourceElement {
  JSStatement[] EMPTY_ARRAY = new JSStatement[0];
}
