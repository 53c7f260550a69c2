/*
 * Creates PSI for the parameter of a mapped type and opts that element out of symbol indexing;
 * construct and shouldIndexSymbol are the only two behaviours it overrides.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptMappedTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptMappedTypeParameterImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptMappedTypeParameterElementType extends JSElementType<TypeScriptMappedTypeParameter> {
  public TypeScriptMappedTypeParameterElementType() {
    super("MAPPED_TYPE_PARAMETER");
  }

  @Override
  public @Nullable PsiElement construct(@NotNull ASTNode node) {
    // Always returns a fresh, non-null TypeScriptMappedTypeParameterImpl around the given node.
    return new TypeScriptMappedTypeParameterImpl(node);
  }

  @Override
  public boolean shouldIndexSymbol(@NotNull TypeScriptMappedTypeParameter psi) {
    // Returns false for every element, whatever it holds, so none of these parameters is offered
    // as an indexed symbol.
    return false;
  }
}
