/*
 * Element type named IMPORT_STATEMENT whose construct turns each node it is given into a new
 * JSImportStatementImpl; being final, it keeps exactly this one mapping.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.lang.javascript.psi.ecmal4.JSImportStatement;
import com.intellij.lang.javascript.psi.ecmal4.impl.JSImportStatementImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public final class JSImportStatementElementType extends JSElementType<JSImportStatement> {
  public JSImportStatementElementType() {
    super("IMPORT_STATEMENT");
  }

  @Override
  public PsiElement construct(@NotNull final ASTNode node) {
    return new JSImportStatementImpl(node);
  }
}
