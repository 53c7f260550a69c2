/*
 * Element type for JSDoc function types. It extends the TypeScript type element type and builds
 * JSDocFunctionTypeImpl for each node.
 */
package com.intellij.lang.javascript.types.jsdoc;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.JSDocFunctionType;
import com.intellij.lang.javascript.psi.ecma6.impl.jsdoc.JSDocFunctionTypeImpl;
import com.intellij.lang.javascript.types.TypeScriptTypeElementType;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public final class JSDocFunctionTypeElementType extends TypeScriptTypeElementType<JSDocFunctionType> {
  public JSDocFunctionTypeElementType() {
    super("JSDOC_FUNCTION_TYPE");
  }

  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    // Each call yields a new PSI object for the given node.
    return new JSDocFunctionTypeImpl(node);
  }
}
