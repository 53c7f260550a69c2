/*
 * Builds TypeScript parameter PSI from AST nodes and limits symbol indexing to parameters that
 * TypeScriptPsiUtil reports as class members.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptParameterImpl;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public final class TypeScriptParameterElementType extends JSParameterElementType {
  public TypeScriptParameterElementType() {
    super("TYPESCRIPT_PARAMETER");
  }

  @Override
  public PsiElement construct(@NotNull final ASTNode node) {
    // Each call wraps the node in a new TypeScriptParameterImpl.
    return new TypeScriptParameterImpl(node);
  }

  @Override
  public boolean shouldIndexSymbol(@NotNull JSParameter psi) {
    // Parameters for which isClassMember is false are kept out of the index.
    return TypeScriptPsiUtil.isClassMember(psi);
  }
}
