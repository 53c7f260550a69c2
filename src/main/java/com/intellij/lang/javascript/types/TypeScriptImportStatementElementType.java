/*
 * Element type for TypeScript import statements. Its construct gives each node of this type a new
 * TypeScriptImportStatementImpl.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImportStatement;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptImportStatementImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public final class TypeScriptImportStatementElementType extends JSElementType<TypeScriptImportStatement> {
  public TypeScriptImportStatementElementType() {
    super("TYPESCRIPT_IMPORT_STATEMENT");
  }

  @Override
  public PsiElement construct(@NotNull ASTNode node) {
    // The PSI is rebuilt on every call, and nothing is kept between calls.
    return new TypeScriptImportStatementImpl(node);
  }
}
