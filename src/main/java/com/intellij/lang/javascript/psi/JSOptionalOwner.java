package com.intellij.lang.javascript.psi;

/**
 * An element that reports through isOptional whether it is optional.
 */
public interface JSOptionalOwner extends JSElement {
  boolean isOptional();
}
