package com.intellij.lang.javascript.psi;

/**
 * An element that leaves the enclosing function, such as return or throw.
 */
public interface JSFunctionExitPoint extends JSElement {
  /**
   * Not every such element leaves a function; check this before treating it as an exit.
   */
  boolean isValidFunctionExit();
}
