/*
 * Element type for a single JSDoc type, keyed to TypeScriptSingleType, which builds
 * JSDocSingleTypeImpl for each node.
 */
package com.intellij.lang.javascript.types.jsdoc;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptSingleType;
import com.intellij.lang.javascript.psi.ecma6.impl.jsdoc.JSDocSingleTypeImpl;
import com.intellij.lang.javascript.types.TypeScriptTypeElementType;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public final class JSDocSingleTypeElementType extends TypeScriptTypeElementType<TypeScriptSingleType> {
  public JSDocSingleTypeElementType() {
    super("JSDOC_SINGLE_TYPE");
  }

  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    // A new JSDoc-specific object is made on each call.
    return new JSDocSingleTypeImpl(node);
  }
}
