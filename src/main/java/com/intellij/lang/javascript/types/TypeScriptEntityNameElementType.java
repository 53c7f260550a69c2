/*
 * Element type for TypeScript entity names. Its construct turns each node of this type into a new
 * TypeScriptEntityNameImpl.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptEntityNameImpl;
import com.intellij.lang.typescript.psi.TypeScriptEntityName;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public final class TypeScriptEntityNameElementType extends JSElementType<TypeScriptEntityName> {
  public TypeScriptEntityNameElementType() {
    super("ENTITY_NAME");
  }

  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    // No state is kept, so each call makes a separate PSI object over the given node.
    return new TypeScriptEntityNameImpl(node);
  }
}
