/*
 * Reports deprecation; hasJSDoc answers false unless an implementation overrides it.
 */
package com.intellij.lang.javascript.psi;

public interface JSDocOwner extends JSElement {
  boolean isDeprecated();

  default boolean hasJSDoc() {
    return false;
  }
}
