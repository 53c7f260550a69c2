/*
 * Gives stub-backed named JavaScript elements their name lookup and renaming. The name is taken
 * from the first IDENTIFIER child token of the node. getName reads the stored name from the green
 * stub when one exists and scans the AST only otherwise, while setName always edits the AST token.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSPsiNamedElementBase;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.NamedStub;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for named, stub-backed JavaScript elements
 */
public class JSNamedElementImpl<T extends NamedStub<?> & JSStubElement<?>> extends JSStubElementImpl<T> implements JSPsiNamedElementBase, JSNamedElement {

  public JSNamedElementImpl(final ASTNode node) {
    super(node);
  }

  public JSNamedElementImpl(T stub, final IElementType elementType) {
    super(stub, elementType);
  }

  @Override
  @Nullable
  public ASTNode findNameIdentifier() {
    // Only the first IDENTIFIER child counts, so elements named by any other token type get null
    // here and in getNameIdentifier.
    return getNode().findChildByType(JSTokenTypes.IDENTIFIER);
  }

  @Override
  @Nullable
  public PsiElement getNameIdentifier() {
    ASTNode node = findNameIdentifier();
    return node != null ? node.getPsi():null;
  }

  @Override
  public PsiElement setName(@NonNls @NotNull String newName) throws IncorrectOperationException {
    ASTNode nameNode = findNameIdentifier();

    // Renaming is a no-op when no identifier exists or the text is already newName, and this
    // element is returned in every case.
    if (nameNode != null && !newName.equals(nameNode.getText())) {
      // The replacement node is built with the old name node as context and swapped in under the
      // same parent.
      ASTNode nameElement = JSChangeUtil.createPropertyNameWithContext(newName, nameNode);
      nameNode.getTreeParent().replaceChild(nameNode, nameElement);
    }

    return this;
  }

  @Override
  public String getName() {
    // A present green stub answers without touching the AST. Otherwise the name is the
    // identifier's text, or null when there is none.
    final NamedStub stub = (NamedStub)getGreenStub();
    if (stub != null) {
      return stub.getName();
    }

    final ASTNode node = getNode().findChildByType(JSTokenTypes.IDENTIFIER);
    return node != null ? node.getText() : null;
  }
}
