/*
 * New expression with TypeScript type arguments, offered both as the nullable argument list node
 * and as an array that is never null.
 */
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSNewExpression;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TypeScriptNewExpression extends JSNewExpression {
  @Nullable TypeScriptTypeArgumentList getTypeArgumentList();

  JSTypeDeclaration @NotNull [] getTypeArguments();
}
