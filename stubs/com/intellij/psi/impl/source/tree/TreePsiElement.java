// Stand-in for the host platform: PSI behaviour shared by elements that stand on a syntax tree node.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiInvalidElementAccessException;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public interface TreePsiElement extends PsiElement {
  @Override
  ASTNode getNode();

  @Override
  default @NotNull Project getProject() {
    PsiFile file = getContainingFile();
    if (file == null) throw new PsiInvalidElementAccessException(this, "Element is not in a file");
    return file.getProject();
  }

  @Override
  default @NotNull Language getLanguage() {
    return getNode().getElementType().getLanguage();
  }

  @Override
  default PsiManager getManager() {
    PsiFile file = getContainingFile();
    return file == null ? null : file.getManager();
  }

  @Override
  default PsiElement @NotNull [] getChildren() {
    List<PsiElement> result = new ArrayList<>();
    for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      PsiElement psi = child.getPsi();
      if (psi != null) result.add(psi);
    }
    return result.toArray(EMPTY_ARRAY);
  }

  @Override
  default PsiElement getParent() {
    ASTNode parent = getNode().getTreeParent();
    return parent == null ? null : parent.getPsi();
  }

  @Override
  default PsiElement getFirstChild() {
    ASTNode child = getNode().getFirstChildNode();
    return child == null ? null : child.getPsi();
  }

  @Override
  default PsiElement getLastChild() {
    ASTNode child = getNode().getLastChildNode();
    return child == null ? null : child.getPsi();
  }

  @Override
  default PsiElement getNextSibling() {
    ASTNode next = getNode().getTreeNext();
    return next == null ? null : next.getPsi();
  }

  @Override
  default PsiElement getPrevSibling() {
    ASTNode prev = getNode().getTreePrev();
    return prev == null ? null : prev.getPsi();
  }

  @Override
  default PsiFile getContainingFile() {
    ASTNode root = getNode();
    while (root.getTreeParent() != null) root = root.getTreeParent();
    PsiElement psi = root instanceof FileElement ? root.getPsi() : null;
    return psi instanceof PsiFile ? (PsiFile)psi : null;
  }

  @Override
  default com.intellij.openapi.util.TextRange getTextRange() {
    return getNode().getTextRange();
  }

  @Override
  default int getStartOffsetInParent() {
    return getNode().getStartOffsetInParent();
  }

  @Override
  default int getTextLength() {
    return getNode().getTextLength();
  }

  @Override
  default @Nullable PsiElement findElementAt(int offset) {
    ASTNode leaf = ((TreeElement)getNode()).findLeafElementAt(offset);
    return leaf == null ? null : leaf.getPsi();
  }

  @Override
  default int getTextOffset() {
    return getNode().getStartOffset();
  }

  @Override
  default String getText() {
    return getNode().getText();
  }

  @Override
  default PsiElement getNavigationElement() {
    return this;
  }

  @Override
  default PsiElement getOriginalElement() {
    return this;
  }

  @Override
  default boolean textMatches(@NotNull CharSequence text) {
    return getText().contentEquals(text);
  }

  @Override
  default boolean textContains(char c) {
    return getNode().textContains(c);
  }

  @Override
  default void accept(@NotNull PsiElementVisitor visitor) {
    visitor.visitElement(this);
  }

  @Override
  default void acceptChildren(@NotNull PsiElementVisitor visitor) {
    for (ASTNode child = getNode().getFirstChildNode(); child != null; ) {
      ASTNode next = child.getTreeNext();
      PsiElement psi = child.getPsi();
      if (psi != null) psi.accept(visitor);
      child = next;
    }
  }

  @Override
  default PsiElement copy() {
    return getNode().copyElement().getPsi();
  }

  @Override
  default PsiElement add(@NotNull PsiElement element) {
    return addBefore(element, null);
  }

  @Override
  default PsiElement addBefore(@NotNull PsiElement element, @Nullable PsiElement anchor) {
    ASTNode copy = element.getNode().copyElement();
    getNode().addChild(copy, anchor == null ? null : anchor.getNode());
    return copy.getPsi();
  }

  @Override
  default PsiElement addAfter(@NotNull PsiElement element, @Nullable PsiElement anchor) {
    ASTNode copy = element.getNode().copyElement();
    getNode().addChild(copy, anchor == null ? getNode().getFirstChildNode() : anchor.getNode().getTreeNext());
    return copy.getPsi();
  }

  @Override
  default void delete() {
    ASTNode parent = getNode().getTreeParent();
    if (parent == null) throw new PsiInvalidElementAccessException(this, "Cannot delete a root");
    parent.removeChild(getNode());
  }

  @Override
  default PsiElement replace(@NotNull PsiElement newElement) {
    ASTNode parent = getNode().getTreeParent();
    if (parent == null) throw new PsiInvalidElementAccessException(this, "Cannot replace a root");
    ASTNode copy = newElement.getNode().copyElement();
    parent.replaceChild(getNode(), copy);
    return copy.getPsi();
  }

  @Override
  default boolean isValid() {
    ASTNode root = getNode();
    while (root.getTreeParent() != null) root = root.getTreeParent();
    if (!(root instanceof FileElement)) return false;
    PsiElement file = root.getPsi();
    return file == this || file != null && file.isValid();
  }

  @Override
  default boolean isWritable() {
    return true;
  }

  @Override
  default @Nullable PsiReference getReference() {
    return null;
  }

  @Override
  default PsiReference @NotNull [] getReferences() {
    PsiReference reference = getReference();
    return reference == null ? PsiReference.EMPTY_ARRAY : new PsiReference[]{reference};
  }

  @Override
  default boolean processDeclarations(@NotNull PsiScopeProcessor processor,
                                      @NotNull ResolveState state,
                                      @Nullable PsiElement lastParent,
                                      @NotNull PsiElement place) {
    return true;
  }

  @Override
  default PsiElement getContext() {
    return getParent();
  }

  @Override
  default boolean isPhysical() {
    PsiFile file = getContainingFile();
    return file != null && file != this && file.isPhysical();
  }

  /**
   * Resolve and use scopes here are always the whole project with its libraries, whereas the
   * platform's PSI elements ask a resolve scope manager, which can narrow the scope by the
   * element's module or file.
   */
  @Override
  default @NotNull GlobalSearchScope getResolveScope() {
    return GlobalSearchScope.allScope(getProject());
  }

  @Override
  default @NotNull SearchScope getUseScope() {
    return GlobalSearchScope.allScope(getProject());
  }

  @Override
  default boolean isEquivalentTo(PsiElement another) {
    return this == another;
  }
}
