/*
 * Element type for type predicate nodes, under the debug name TYPE_PREDICATE. It belongs to the
 * type-element family, so its PSI is a JSTypeDeclaration. construct wraps each node in
 * TypeScriptTypePredicateImpl.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypePredicate;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptTypePredicateImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptTypePredicateElementType extends TypeScriptTypeElementType<TypeScriptTypePredicate> {

  public TypeScriptTypePredicateElementType() {
    super("TYPE_PREDICATE");
  }

  @Nullable
  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new TypeScriptTypePredicateImpl(node);
  }
}
