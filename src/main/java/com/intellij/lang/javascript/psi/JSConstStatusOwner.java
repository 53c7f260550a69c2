/*
 * An element that reports whether it is constant, through one method.
 */
package com.intellij.lang.javascript.psi;

public interface JSConstStatusOwner extends JSElement {
  boolean isConst();
}
