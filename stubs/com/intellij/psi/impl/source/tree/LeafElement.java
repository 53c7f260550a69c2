// Stand-in for the host platform: a token of the syntax tree, holding its text.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LeafElement extends TreeElement {
  private CharSequence myText;

  protected LeafElement(@NotNull IElementType type, @NotNull CharSequence text) {
    super(type);
    myText = text;
  }

  @Override
  public @NotNull CharSequence getChars() {
    return myText;
  }

  @Override
  public @NotNull String getText() {
    return myText.toString();
  }

  @Override
  public int getTextLength() {
    return myText.length();
  }

  @Override
  public int getCachedLength() {
    return myText.length();
  }

  @Override
  public boolean textContains(char c) {
    for (int i = 0; i < myText.length(); i++) {
      if (myText.charAt(i) == c) return true;
    }
    return false;
  }

  @Override
  public boolean textMatches(@NotNull CharSequence text) {
    return myText.toString().contentEquals(text);
  }

  public @NotNull LeafElement rawReplaceWithText(@NotNull String newText) {
    LeafElement newLeaf = com.intellij.lang.ASTFactory.leaf(getElementType(), newText);
    getTreeParent().replaceChild(this, newLeaf);
    return newLeaf;
  }

  public @NotNull LeafElement replaceWithText(@NotNull String newText) {
    return rawReplaceWithText(newText);
  }

  void setText(@NotNull CharSequence text) {
    myText = text;
    subtreeChanged();
  }

  @Override
  public @Nullable LeafElement findLeafElementAt(int offset) {
    return this;
  }

  @Override
  public PsiElement getPsi() {
    return this instanceof PsiElement ? (PsiElement)this : null;
  }

  @Override
  public @Nullable ASTNode getFirstChildNode() {
    return null;
  }

  @Override
  public @Nullable ASTNode getLastChildNode() {
    return null;
  }

  @Override
  public ASTNode @NotNull [] getChildren(@Nullable TokenSet filter) {
    return EMPTY_ARRAY;
  }

  @Override
  public void addChild(@NotNull ASTNode child) {
    // Each child edit on a leaf here throws UnsupportedOperationException, where the platform's
    // leaves throw IncorrectOperationException, so code that catches the latter will not catch
    // these.
    throw new UnsupportedOperationException("A leaf has no children: " + this);
  }

  @Override
  public void addChild(@NotNull ASTNode child, @Nullable ASTNode anchorBefore) {
    throw new UnsupportedOperationException("A leaf has no children: " + this);
  }

  @Override
  public void addLeaf(@NotNull IElementType leafType, @NotNull CharSequence leafText, @Nullable ASTNode anchorBefore) {
    throw new UnsupportedOperationException("A leaf has no children: " + this);
  }

  @Override
  public void removeChild(@NotNull ASTNode child) {
    throw new UnsupportedOperationException("A leaf has no children: " + this);
  }

  @Override
  public void removeRange(@NotNull ASTNode firstNodeToRemove, @Nullable ASTNode firstNodeToKeep) {
    throw new UnsupportedOperationException("A leaf has no children: " + this);
  }

  @Override
  public void replaceChild(@NotNull ASTNode oldChild, @NotNull ASTNode newChild) {
    throw new UnsupportedOperationException("A leaf has no children: " + this);
  }

  @Override
  public void replaceAllChildrenToChildrenOf(@NotNull ASTNode anotherParent) {
    throw new UnsupportedOperationException("A leaf has no children: " + this);
  }

  @Override
  public void addChildren(@NotNull ASTNode firstChild, @Nullable ASTNode firstChildToNotAdd, @Nullable ASTNode anchorBefore) {
    throw new UnsupportedOperationException("A leaf has no children: " + this);
  }

  @Override
  public @Nullable ASTNode findChildByType(@NotNull IElementType type) {
    return null;
  }

  @Override
  public @Nullable ASTNode findChildByType(@NotNull IElementType type, @Nullable ASTNode anchor) {
    return null;
  }

  @Override
  public @Nullable ASTNode findChildByType(@NotNull TokenSet typesSet) {
    return null;
  }

  @Override
  public @Nullable ASTNode findChildByType(@NotNull TokenSet typesSet, @Nullable ASTNode anchor) {
    return null;
  }

  @Override
  public String toString() {
    return "PsiElement(" + getElementType() + ")";
  }
}
