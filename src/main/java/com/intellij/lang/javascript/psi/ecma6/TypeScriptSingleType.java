/*
 * Named type reference node offering its qualified name text, its reference expression, and its
 * type arguments both as the nullable list node and as an array that is never null.
 */
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSReferenceExpression;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TypeScriptSingleType extends TypeScriptType {
  @Nullable String getQualifiedTypeName();

  @Nullable JSReferenceExpression getReferenceExpression();

  @Nullable TypeScriptTypeArgumentList getTypeArgumentList();

  JSTypeDeclaration @NotNull [] getTypeArguments();
}
