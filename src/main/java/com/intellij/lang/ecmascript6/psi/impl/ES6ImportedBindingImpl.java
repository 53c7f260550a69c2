/*
 * PSI for an imported binding that decides what it refers to from its place in the declaration.
 * After `as` it stands for the modules the from clause resolves to. Otherwise it stands for the
 * default export that ES6PsiUtil finds for the enclosing declaration. Its name token is an
 * identifier, looked up again on each call, and unlike specifier names it is returned as written,
 * with no unquoting.
 */
package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6FromClause;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.impl.JSVariableBaseImpl;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The default import `name` in `import name from "module"`: it binds the module's default export.
 */
public class ES6ImportedBindingImpl extends JSStubElementImpl<JSStubElement<ES6ImportedBinding>> implements ES6ImportedBinding {
  public ES6ImportedBindingImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public @Nullable ASTNode findNameIdentifier() {
    // Only identifier token types count, and the first such child is the name.
    return getNode().findChildByType(JSVariableBaseImpl.IDENTIFIER_TOKENS_SET);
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
    // The token is replaced by a property-name node built in the old token's context. With no
    // identifier nothing changes and no exception is thrown.
    if (node != null) node.getTreeParent().replaceChild(node, JSChangeUtil.createPropertyNameWithContext(name, node));
    return this;
  }

  /**
   * The default export of the module, or the module itself for `* as name`.
   */
  @Override
  public @NotNull Collection<PsiElement> findReferencedElements() {
    // This is null when the binding sits outside any declaration; both branches below accept that.
    ES6ImportExportDeclaration declaration = PsiTreeUtil.getParentOfType(this, ES6ImportExportDeclaration.class);
    PsiElement previous = PsiTreeUtil.skipWhitespacesAndCommentsBackward(this);
    if (previous != null && previous.getNode().getElementType() == JSTokenTypes.AS_KEYWORD) {
      ES6FromClause fromClause = declaration != null ? declaration.getFromClause() : null;
      // With no declaration or no from clause there is nothing to resolve, so the result is an
      // empty list, never null.
      return fromClause != null ? fromClause.resolveReferencedElements() : Collections.emptyList();
    }
    // The declaration is passed on even when it is null; ES6PsiUtil decides what that yields.
    return ES6PsiUtil.resolveDefaultExport(declaration);
  }
}
