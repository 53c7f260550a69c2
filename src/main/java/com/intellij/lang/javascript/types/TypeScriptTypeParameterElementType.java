/*
 * Element type for single type parameters with the debug name TYPE_PARAMETER. It builds
 * TypeScriptTypeParameterImpl nodes and overrides the indexing check.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptTypeParameterImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptTypeParameterElementType extends JSElementType<TypeScriptTypeParameter> {

  public TypeScriptTypeParameterElementType() {
    super("TYPE_PARAMETER");
  }

  @Nullable
  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    return new TypeScriptTypeParameterImpl(node);
  }

  /**
   * Returns false unconditionally, so no type parameter is ever put in the symbol index, wherever
   * it is declared.
   */
  @Override
  public boolean shouldIndexSymbol(@NotNull TypeScriptTypeParameter psi) {
    return false;
  }
}
