/*
 * Element type for functions written as properties in TypeScript. Its construct builds
 * TypeScriptFunctionPropertyImpl, while the type argument stays the general JSFunctionProperty.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSFunctionProperty;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptFunctionPropertyImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public final class TypeScriptFunctionPropertyElementType extends JSFunctionPropertyElementTypeImpl<JSFunctionProperty> {
  public TypeScriptFunctionPropertyElementType() {
    super("TYPESCRIPT_FUNCTION_PROPERTY");
  }

  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    // Each call yields a new object for the node.
    return new TypeScriptFunctionPropertyImpl(node);
  }
}
