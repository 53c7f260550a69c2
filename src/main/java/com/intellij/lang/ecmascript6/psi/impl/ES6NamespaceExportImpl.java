/*
 * PSI for a namespace export. Its name token is the first PROPERTY_NAMES child, looked up again on
 * each call. The elements it refers to are the resolved references of the enclosing declaration's
 * from clause, obtained through ES6PsiUtil.
 */
package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6FromClause;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6NamespaceExport;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * `* as name` in `export * as name from "module"`: the name stands for the whole module.
 */
public class ES6NamespaceExportImpl extends JSStubElementImpl<JSStubElement<ES6NamespaceExport>> implements ES6NamespaceExport {
  public ES6NamespaceExportImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public @Nullable ASTNode findNameIdentifier() {
    // Takes the first matching child. getName below returns that token's text as written, with no
    // unquoting step.
    return getNode().findChildByType(JSKeywordSets.PROPERTY_NAMES);
  }

  @Override
  public @Nullable PsiElement getNameIdentifier() {
    ASTNode node = findNameIdentifier();
    return node != null ? node.getPsi() : null;
  }

  @Override
  public @Nullable String getName() {
    ASTNode name = findNameIdentifier();
    return name != null ? name.getText() : null;
  }

  @Override
  public PsiElement setName(@NotNull String name) throws IncorrectOperationException {
    ASTNode node = findNameIdentifier();
    // A missing name token leaves the tree unchanged and returns this element without an
    // exception.
    if (node != null) node.getTreeParent().replaceChild(node, JSChangeUtil.createPropertyNameWithContext(name, node));
    return this;
  }

  @Override
  public @NotNull Collection<PsiElement> findReferencedElements() {
    ES6ImportExportDeclaration declaration = PsiTreeUtil.getParentOfType(this, ES6ImportExportDeclaration.class);
    ES6FromClause clause = declaration != null ? declaration.getFromClause() : null;
    // Without an enclosing declaration or a from clause the result is List.of(), an immutable
    // empty list, so callers must not add to it.
    return clause != null ? ES6PsiUtil.getFromClauseResolvedReferences(clause) : List.of();
  }
}
