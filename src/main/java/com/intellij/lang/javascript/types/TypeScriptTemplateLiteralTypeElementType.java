/*
 * Maps template literal type AST nodes to PSI by passing each node to a new
 * TypeScriptTemplateLiteralTypeImpl.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTemplateLiteralType;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptTemplateLiteralTypeImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptTemplateLiteralTypeElementType extends TypeScriptTypeElementType<TypeScriptTemplateLiteralType> {
  public TypeScriptTemplateLiteralTypeElementType() {
    super("TEMPLATE_LITERAL_TYPE");
  }

  @Override
  public @Nullable PsiElement construct(@NotNull ASTNode node) {
    // A fresh wrapper is built on each call, so two calls with one node give two distinct objects;
    // null never comes back.
    return new TypeScriptTemplateLiteralTypeImpl(node);
  }
}
