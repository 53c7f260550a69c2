/*
 * Class element type whose name comes from the caller and whose construct builds a
 * TypeScriptClassImpl; it is not final, so TypeScriptClassExpressionElementType reuses it and
 * changes only construct.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptClass;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptClassImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptClassElementType extends JSClassElementTypeBase<TypeScriptClass> {
  public TypeScriptClassElementType(final String typeName) {
    super(typeName);
  }

  @Nullable
  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new TypeScriptClassImpl(node);
  }
}
