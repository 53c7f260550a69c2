/*
 * Turns tuple member AST nodes into TypeScriptTupleMemberImpl PSI objects, extending JSElementType
 * directly with TUPLE_MEMBER_ELEMENT as its name.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTupleMember;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptTupleMemberImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptTupleMemberElementType extends JSElementType<TypeScriptTupleMember> {
  public TypeScriptTupleMemberElementType() {
    super("TUPLE_MEMBER_ELEMENT");
  }

  @Override
  public @Nullable PsiElement construct(@NotNull ASTNode node) {
    // Each call yields a separate, non-null wrapper around the node given.
    return new TypeScriptTupleMemberImpl(node);
  }
}
