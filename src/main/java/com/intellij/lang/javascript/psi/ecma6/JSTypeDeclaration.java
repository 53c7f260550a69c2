package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSType;

import org.jetbrains.annotations.NotNull;

/**
 * A PSI element that declares a type: a TypeScript type node or a JSDoc type.
 */
public interface JSTypeDeclaration extends JSElement {
  JSTypeDeclaration[] EMPTY_ARRAY = new JSTypeDeclaration[0];

  JSType calculateType();

  /**
   * Only forwards to calculateType, so implementations must never return null there to keep this
   * not-null promise.
   */
  default @NotNull JSType getJSType() {
    return calculateType();
  }
}
