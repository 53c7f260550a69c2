/*
 * Element type for JSDoc decorated types, placed among the TypeScript type element types. Its
 * construct builds JSDocDecoratedTypeImpl.
 */
package com.intellij.lang.javascript.types.jsdoc;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.JSDocDecoratedType;
import com.intellij.lang.javascript.psi.ecma6.impl.jsdoc.JSDocDecoratedTypeImpl;
import com.intellij.lang.javascript.types.TypeScriptTypeElementType;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public final class JSDocDecoratedTypeElementType extends TypeScriptTypeElementType<JSDocDecoratedType> {
  public JSDocDecoratedTypeElementType() {
    super("JSDOC_DECORATED_TYPE");
  }

  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    // A JSDoc-specific implementation, separate from the TypeScript ones, is made on each call.
    return new JSDocDecoratedTypeImpl(node);
  }
}
