/*
 * Element type for parenthesized type nodes, under the debug name PARENTHESIZED. The class name
 * spells Typescript with a lowercase s, but it is a TypeScriptTypeElementType whose construct
 * wraps each node in TypeScriptParenthesizedTypeImpl.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptParenthesizedType;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptParenthesizedTypeImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypescriptParenthesizedTypeElementType extends TypeScriptTypeElementType<TypeScriptParenthesizedType> {

  public TypescriptParenthesizedTypeElementType() {
    super("PARENTHESIZED");
  }

  @Nullable
  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new TypeScriptParenthesizedTypeImpl(node);
  }

}
