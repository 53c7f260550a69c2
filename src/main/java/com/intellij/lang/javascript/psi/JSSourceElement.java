package com.intellij.lang.javascript.psi;

/**
 * An element that may stand in a statement list: statements and declarations.
 */
public interface JSSourceElement extends JSElement {
  JSSourceElement[] EMPTY_ARRAY = new JSSourceElement[0];
  /**
   * EMPTY is the same array instance as EMPTY_ARRAY.
   */
  JSSourceElement[] EMPTY = EMPTY_ARRAY;
}
