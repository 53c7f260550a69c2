/*
 * An expression followed by explicit type arguments, giving access to the expression, the type
 * argument list node and the declared argument types.
 */
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeArgumentList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TypeScriptExpressionWithTypeArguments extends JSExpression {
  @Nullable JSExpression getExpression();

  @Nullable TypeScriptTypeArgumentList getTypeArgumentList();

  /**
   * The array is never null, so callers can iterate it without a null check even when no list is
   * written.
   */
  JSTypeDeclaration @NotNull [] getTypeArguments();
}
