// Stand-in for the host platform: a PSI element with no syntax tree node of its own; navigation goes through
// its children and its parent.
package com.intellij.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolderBase;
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
import com.intellij.util.IncorrectOperationException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PsiElementBase extends UserDataHolderBase implements PsiElement {
  @Override
  public @NotNull Project getProject() {
    PsiManager manager = getManager();
    if (manager == null) throw new PsiInvalidElementAccessException(this, "Element has no manager");
    return manager.getProject();
  }

  @Override
  public PsiManager getManager() {
    PsiElement parent = getParent();
    return parent == null ? null : parent.getManager();
  }

  @Override
  public PsiElement @NotNull [] getChildren() {
    return EMPTY_ARRAY;
  }

  @Override
  public PsiElement getFirstChild() {
    PsiElement[] children = getChildren();
    return children.length == 0 ? null : children[0];
  }

  @Override
  public PsiElement getLastChild() {
    PsiElement[] children = getChildren();
    return children.length == 0 ? null : children[children.length - 1];
  }

  private @Nullable PsiElement sibling(int delta) {
    PsiElement parent = getParent();
    if (parent == null) return null;
    PsiElement[] children = parent.getChildren();
    for (int i = 0; i < children.length; i++) {
      if (children[i] == this) {
        int j = i + delta;
        return j >= 0 && j < children.length ? children[j] : null;
      }
    }
    return null;
  }

  @Override
  public PsiElement getNextSibling() {
    return sibling(1);
  }

  @Override
  public PsiElement getPrevSibling() {
    return sibling(-1);
  }

  @Override
  public PsiFile getContainingFile() {
    // With no parent the stub gives null, while the platform's PsiElementBase throws
    // PsiInvalidElementAccessException.
    PsiElement parent = getParent();
    return parent == null ? null : parent.getContainingFile();
  }

  @Override
  public TextRange getTextRange() {
    return null;
  }

  @Override
  public int getStartOffsetInParent() {
    return -1;
  }

  @Override
  public int getTextLength() {
    String text = getText();
    return text == null ? 0 : text.length();
  }

  @Override
  public @Nullable PsiElement findElementAt(int offset) {
    return null;
  }

  @Override
  public int getTextOffset() {
    TextRange range = getTextRange();
    return range == null ? -1 : range.getStartOffset();
  }

  @Override
  public String getText() {
    return null;
  }

  @Override
  public PsiElement getNavigationElement() {
    return this;
  }

  @Override
  public PsiElement getOriginalElement() {
    return this;
  }

  @Override
  public boolean textMatches(@NotNull CharSequence text) {
    String myText = getText();
    return myText != null && myText.contentEquals(text);
  }

  @Override
  public boolean textContains(char c) {
    String text = getText();
    return text != null && text.indexOf(c) >= 0;
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    visitor.visitElement(this);
  }

  @Override
  public void acceptChildren(@NotNull PsiElementVisitor visitor) {
    for (PsiElement child : getChildren()) child.accept(visitor);
  }

  @Override
  public PsiElement copy() {
    // The stub always throws, while the platform's PsiElementBase returns a clone of the element.
    throw new IncorrectOperationException("Cannot copy " + this);
  }

  @Override
  public PsiElement add(@NotNull PsiElement element) {
    throw new IncorrectOperationException("Cannot add to " + this);
  }

  @Override
  public PsiElement addBefore(@NotNull PsiElement element, @Nullable PsiElement anchor) {
    throw new IncorrectOperationException("Cannot add to " + this);
  }

  @Override
  public PsiElement addAfter(@NotNull PsiElement element, @Nullable PsiElement anchor) {
    throw new IncorrectOperationException("Cannot add to " + this);
  }

  @Override
  public void delete() {
    throw new IncorrectOperationException("Cannot delete " + this);
  }

  @Override
  public PsiElement replace(@NotNull PsiElement newElement) {
    throw new IncorrectOperationException("Cannot replace " + this);
  }

  @Override
  public boolean isValid() {
    PsiElement parent = getParent();
    return parent != null && parent.isValid();
  }

  @Override
  public boolean isWritable() {
    return false;
  }

  @Override
  public @Nullable PsiReference getReference() {
    return null;
  }

  @Override
  public PsiReference @NotNull [] getReferences() {
    PsiReference reference = getReference();
    return reference == null ? PsiReference.EMPTY_ARRAY : new PsiReference[]{reference};
  }

  @Override
  public boolean processDeclarations(@NotNull PsiScopeProcessor processor, @NotNull ResolveState state,
                                     @Nullable PsiElement lastParent, @NotNull PsiElement place) {
    return true;
  }

  @Override
  public PsiElement getContext() {
    return getParent();
  }

  @Override
  public boolean isPhysical() {
    PsiFile file = getContainingFile();
    return file != null && file.isPhysical();
  }

  @Override
  public @NotNull GlobalSearchScope getResolveScope() {
    // The stub gives the whole scope of the project and its libraries, while the platform asks the
    // resolve scope manager for the element's scope.
    return GlobalSearchScope.allScope(getProject());
  }

  @Override
  public @NotNull SearchScope getUseScope() {
    return getResolveScope();
  }

  @Override
  public ASTNode getNode() {
    return null;
  }

  @Override
  public boolean isEquivalentTo(PsiElement another) {
    return this == another;
  }
}
