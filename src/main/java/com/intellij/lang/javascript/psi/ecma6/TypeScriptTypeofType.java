/*
 * Typeof type node exposing the referenced expression and its reference text, either of which may
 * be null.
 */
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSExpression;

import org.jetbrains.annotations.Nullable;

public interface TypeScriptTypeofType extends TypeScriptType {
  @Nullable String getReferenceText();

  @Nullable JSExpression getExpression();
}
