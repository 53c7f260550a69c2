package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

import com.intellij.psi.ResolveResult;

/**
 * The type of a property key that knows the declarations of the key.
 */
public interface JSLiteralKeyType extends JSType {
  /**
   * Resolves the key to the declarations it names.
   */
  ResolveResult[] resolveKey();
}
