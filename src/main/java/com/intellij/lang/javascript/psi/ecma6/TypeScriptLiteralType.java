/*
 * A literal type that exposes its literal as an expression and as inner text; either may be null.
 */
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSExpression;

import org.jetbrains.annotations.Nullable;

public interface TypeScriptLiteralType extends TypeScriptType {
  @Nullable JSExpression getExpression();

  @Nullable String getInnerText();
}
