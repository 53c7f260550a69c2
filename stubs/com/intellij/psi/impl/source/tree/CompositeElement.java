// Stand-in for the host platform: an inner node of the syntax tree with a linked list of children.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps its children in a doubly linked list and gets text, length and leaf lookups by walking it,
 * caching only the length. Structure edits here only relink nodes and call subtreeChanged, whereas
 * the platform's addChild, removeChild and replaceChild run as PSI change actions that fire change
 * events.
 */
public class CompositeElement extends TreeElement {
  TreeElement myFirstChild;
  TreeElement myLastChild;
  private volatile int myCachedLength = -1;
  private volatile PsiElement myWrapper;

  public CompositeElement(@NotNull IElementType type) {
    super(type);
  }

  @Override
  public TreeElement getFirstChildNode() {
    return myFirstChild;
  }

  @Override
  public TreeElement getLastChildNode() {
    return myLastChild;
  }

  public void clearCaches() {
    myCachedLength = -1;
  }

  @Override
  public int getCachedLength() {
    return myCachedLength;
  }

  @Override
  public int getTextLength() {
    int length = myCachedLength;
    if (length < 0) {
      length = 0;
      for (TreeElement child = getFirstChildNode(); child != null; child = child.myNext) {
        length += child.getTextLength();
      }
      myCachedLength = length;
    }
    return length;
  }

  @Override
  public @NotNull CharSequence getChars() {
    StringBuilder builder = new StringBuilder(getTextLength());
    appendText(builder);
    return builder;
  }

  @Override
  public @NotNull String getText() {
    StringBuilder builder = new StringBuilder(getTextLength());
    appendText(builder);
    return builder.toString();
  }

  void appendText(@NotNull StringBuilder builder) {
    for (TreeElement child = getFirstChildNode(); child != null; child = child.myNext) {
      if (child instanceof CompositeElement) ((CompositeElement)child).appendText(builder);
      else builder.append(child.getChars());
    }
  }

  @Override
  public boolean textContains(char c) {
    for (TreeElement child = getFirstChildNode(); child != null; child = child.myNext) {
      if (child.textContains(c)) return true;
    }
    return false;
  }

  @Override
  public @Nullable LeafElement findLeafElementAt(int offset) {
    int start = 0;
    for (TreeElement child = getFirstChildNode(); child != null; child = child.myNext) {
      int length = child.getTextLength();
      if (offset < start + length) return child.findLeafElementAt(offset - start);
      start += length;
    }
    return null;
  }

  @Override
  public ASTNode @NotNull [] getChildren(@Nullable TokenSet filter) {
    List<ASTNode> result = new ArrayList<>();
    for (TreeElement child = getFirstChildNode(); child != null; child = child.myNext) {
      if (filter == null || filter.contains(child.getElementType())) result.add(child);
    }
    return result.toArray(EMPTY_ARRAY);
  }

  public int countChildren(@Nullable TokenSet filter) {
    return getChildren(filter).length;
  }

  @Override
  public @Nullable ASTNode findChildByType(@NotNull IElementType type) {
    return findChildByType(type, null);
  }

  @Override
  public @Nullable ASTNode findChildByType(@NotNull IElementType type, @Nullable ASTNode anchor) {
    for (ASTNode child = anchor != null ? anchor : getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getElementType() == type) return child;
    }
    return null;
  }

  @Override
  public @Nullable ASTNode findChildByType(@NotNull TokenSet typesSet) {
    return findChildByType(typesSet, null);
  }

  @Override
  public @Nullable ASTNode findChildByType(@NotNull TokenSet typesSet, @Nullable ASTNode anchor) {
    for (ASTNode child = anchor != null ? anchor : getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (typesSet.contains(child.getElementType())) return child;
    }
    return null;
  }

  public @Nullable PsiElement findPsiChildByType(@NotNull IElementType type) {
    ASTNode node = findChildByType(type);
    return node == null ? null : node.getPsi();
  }

  public @Nullable PsiElement findPsiChildByType(@NotNull TokenSet types) {
    ASTNode node = findChildByType(types);
    return node == null ? null : node.getPsi();
  }

  public <T extends PsiElement> T @NotNull [] getChildrenAsPsiElements(@Nullable TokenSet filter, @NotNull java.util.function.IntFunction<T[]> constructor) {
    List<T> result = new ArrayList<>();
    for (TreeElement child = getFirstChildNode(); child != null; child = child.myNext) {
      if (filter == null || filter.contains(child.getElementType())) {
        @SuppressWarnings("unchecked") T psi = (T)child.getPsi();
        if (psi != null) result.add(psi);
      }
    }
    return result.toArray(constructor.apply(0));
  }

  // --- structure changes ---

  void rawAddChild(@NotNull TreeElement child, @Nullable TreeElement anchorBefore) {
    if (child.myParent != null) child.rawRemove();
    child.myParent = this;
    if (anchorBefore == null) {
      child.myPrev = myLastChild;
      child.myNext = null;
      if (myLastChild != null) myLastChild.myNext = child; else myFirstChild = child;
      myLastChild = child;
    }
    else {
      child.myNext = anchorBefore;
      child.myPrev = anchorBefore.myPrev;
      if (anchorBefore.myPrev != null) anchorBefore.myPrev.myNext = child; else myFirstChild = child;
      anchorBefore.myPrev = child;
    }
    child.subtreeChanged();
  }

  /** Appends first and every sibling after it, taking them from their former parent. */
  public void rawAddChildren(@NotNull TreeElement first) {
    for (TreeElement child = first; child != null; ) {
      TreeElement next = child.myNext;
      rawAddChild(child, null);
      child = next;
    }
  }

  @Override
  public void addChild(@NotNull ASTNode child) {
    addChild(child, null);
  }

  @Override
  public void addChild(@NotNull ASTNode child, @Nullable ASTNode anchorBefore) {
    ensureParsed();
    if (anchorBefore != null && anchorBefore.getTreeParent() != this) {
      throw new IllegalArgumentException("Anchor " + anchorBefore + " is not a child of " + this);
    }
    rawAddChild((TreeElement)child, (TreeElement)anchorBefore);
  }

  @Override
  public void addLeaf(@NotNull IElementType leafType, @NotNull CharSequence leafText, @Nullable ASTNode anchorBefore) {
    addChild(ASTFactory.leaf(leafType, leafText), anchorBefore);
  }

  @Override
  public void addChildren(@NotNull ASTNode firstChild, @Nullable ASTNode firstChildToNotAdd, @Nullable ASTNode anchorBefore) {
    ensureParsed();
    for (ASTNode child = firstChild; child != null && child != firstChildToNotAdd; ) {
      ASTNode next = child.getTreeNext();
      rawAddChild((TreeElement)child, (TreeElement)anchorBefore);
      child = next;
    }
  }

  @Override
  public void removeChild(@NotNull ASTNode child) {
    ensureParsed();
    if (child.getTreeParent() != this) throw new IllegalArgumentException(child + " is not a child of " + this);
    ((TreeElement)child).rawRemove();
  }

  @Override
  public void removeRange(@NotNull ASTNode firstNodeToRemove, @Nullable ASTNode firstNodeToKeep) {
    for (ASTNode child = firstNodeToRemove; child != null && child != firstNodeToKeep; ) {
      ASTNode next = child.getTreeNext();
      removeChild(child);
      child = next;
    }
  }

  @Override
  public void replaceChild(@NotNull ASTNode oldChild, @NotNull ASTNode newChild) {
    ensureParsed();
    if (oldChild.getTreeParent() != this) throw new IllegalArgumentException(oldChild + " is not a child of " + this);
    if (oldChild == newChild) return;
    TreeElement anchor = ((TreeElement)oldChild).myNext;
    if (anchor == newChild) anchor = ((TreeElement)newChild).myNext;
    ((TreeElement)oldChild).rawRemove();
    rawAddChild((TreeElement)newChild, anchor);
  }

  @Override
  public void replaceAllChildrenToChildrenOf(@NotNull ASTNode anotherParent) {
    ensureParsed();
    while (myFirstChild != null) myFirstChild.rawRemove();
    ASTNode first = anotherParent.getFirstChildNode();
    if (first != null) addChildren(first, null, null);
  }

  void ensureParsed() {
  }

  // --- PSI ---

  @Override
  public PsiElement getPsi() {
    if (this instanceof PsiElement) return (PsiElement)this;
    PsiElement wrapper = myWrapper;
    if (wrapper == null) {
      synchronized (this) {
        wrapper = myWrapper;
        if (wrapper == null) {
          wrapper = createPsi();
          myWrapper = wrapper;
        }
      }
    }
    return wrapper;
  }

  // the PSI comes from the parser definition of the node's language, else of its file's language
  private @NotNull PsiElement createPsi() {
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(getElementType().getLanguage());
    if (definition == null) {
      PsiFile file = getContainingFile();
      if (file != null) definition = LanguageParserDefinitions.INSTANCE.forLanguage(file.getLanguage());
    }
    return definition != null ? definition.createElement(this) : new ASTWrapperPsiElement(this);
  }

  protected void setPsi(@Nullable PsiElement psi) {
    myWrapper = psi;
  }

  @Override
  public @NotNull Object clone() {
    CompositeElement clone = (CompositeElement)super.clone();
    clone.myFirstChild = null;
    clone.myLastChild = null;
    clone.myCachedLength = -1;
    clone.myWrapper = null;
    for (TreeElement child = myFirstChild; child != null; child = child.myNext) {
      clone.rawAddChild((TreeElement)child.clone(), null);
    }
    return clone;
  }
}
