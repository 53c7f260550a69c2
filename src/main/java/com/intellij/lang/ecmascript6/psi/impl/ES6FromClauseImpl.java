/*
 * Implements the from clause as a stubbed element that reads the module specifier from its
 * string-literal child. Resolution and reference building are both handed to JSFileReferencesUtil
 * with this clause as the context. getReferenceText gives the unquoted text,
 * resolveReferencedElements resolves the clause to elements, and getReferences supplies the
 * references the editor attaches to it.
 */
package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6FromClause;
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil;
import com.intellij.lang.javascript.JSStringUtil;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * `from "module"` of an import or export: it refers to the module it names.
 */
public class ES6FromClauseImpl extends JSStubElementImpl<JSStubElement<ES6FromClause>> implements ES6FromClause {
  public ES6FromClauseImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * The module name without its quotes.
   */
  @Override
  public @Nullable String getReferenceText() {
    // Takes the first direct child whose token type is in the string-literal set; a clause with no
    // such child yields null.
    ASTNode literal = getNode().findChildByType(JSTokenTypes.STRING_LITERALS);
    return literal != null ? JSStringUtil.unquoteStringLiteralValue(literal.getText()) : null;
  }

  @Override
  public @NotNull Collection<PsiElement> resolveReferencedElements() {
    // Resolution is delegated to JSFileReferencesUtil with this clause as the context, so the
    // clause's own position in the file is what it resolves from.
    return JSFileReferencesUtil.resolveModuleReferences(this);
  }

  @Override
  public PsiReference @NotNull [] getReferences() {
    return JSFileReferencesUtil.calcImportExportFromClauseReferences(this, null);
  }
}
