/*
 * Element type for the parameters of JSDoc function types. Its construct wraps each node in
 * JSDocFunctionTypeParameterImpl.
 */
package com.intellij.lang.javascript.types.jsdoc;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.lang.javascript.psi.ecma6.JSDocFunctionTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.impl.jsdoc.JSDocFunctionTypeParameterImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * Unlike the JSDoc type element types beside it, this one extends JSElementType directly rather
 * than the TypeScript type element type.
 */
public final class JSDocFunctionTypeParameterElementType extends JSElementType<JSDocFunctionTypeParameter> {
  public JSDocFunctionTypeParameterElementType() {
    super("JSDOC_FUNCTION_TYPE_PARAMETER");
  }

  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new JSDocFunctionTypeParameterImpl(node);
  }
}
