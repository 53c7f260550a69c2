// Stand-in for the host platform: the base of PSI that may stand on a stub or on the syntax tree. This host
// builds no stubs, so elements are made over tree nodes and read the tree.
package com.intellij.extapi.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.ArrayFactory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StubBasedPsiElementBase<T extends StubElement> extends ASTDelegatePsiElement implements StubBasedPsiElement<T> {
  private final ASTNode myNode;
  private final T myStub;
  private final IElementType myElementType;

  public StubBasedPsiElementBase(@NotNull T stub, @NotNull IElementType nodeType) {
    myStub = stub;
    myElementType = nodeType;
    myNode = null;
  }

  public StubBasedPsiElementBase(@NotNull ASTNode node) {
    myNode = node;
    myStub = null;
    myElementType = node.getElementType();
  }

  @Override
  public @NotNull ASTNode getNode() {
    // Unlike the platform, which loads the file's tree for an element made from a stub, this
    // throws.
    if (myNode == null) throw new IllegalStateException("Element made from a stub has no tree here: " + myElementType);
    return myNode;
  }

  public @Nullable T getGreenStub() {
    return myStub;
  }

  public @NotNull IElementType getElementType() {
    return myElementType;
  }

  @SuppressWarnings("unchecked")
  public <Psi extends PsiElement> Psi @NotNull [] getStubOrPsiChildren(@NotNull TokenSet filter, @NotNull ArrayFactory<? extends Psi> f) {
    ASTNode[] nodes = getNode().getChildren(filter);
    Psi[] result = f.create(nodes.length);
    for (int i = 0; i < nodes.length; i++) result[i] = (Psi)nodes[i].getPsi();
    return result;
  }
}
