// Stand-in for the host platform: the base of the syntax tree's nodes, linked to parent and siblings.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.concurrent.atomic.AtomicLong;

public abstract class TreeElement extends UserDataHolderBase implements ASTNode, Cloneable {
  // counts changes of any tree; cached offsets older than the count are recomputed
  private static final AtomicLong ourModificationCount = new AtomicLong();

  private final IElementType myType;
  CompositeElement myParent;
  TreeElement myNext;
  TreeElement myPrev;
  private int myOffsetInParent;
  private long myOffsetStamp = -1;

  public static long getModificationCount() {
    return ourModificationCount.get();
  }

  protected TreeElement(@NotNull IElementType type) {
    myType = type;
  }

  @Override
  public @NotNull IElementType getElementType() {
    return myType;
  }

  @Override
  public CompositeElement getTreeParent() {
    return myParent;
  }

  @Override
  public TreeElement getTreeNext() {
    return myNext;
  }

  @Override
  public TreeElement getTreePrev() {
    return myPrev;
  }

  @Override
  public @NotNull String getText() {
    return getChars().toString();
  }

  @Override
  public int getStartOffsetInParent() {
    // A node with no parent gives 0 here, where the platform's tree nodes give -1; getStartOffset
    // still yields the same sum, since a root adds nothing either way.
    if (myParent == null) return 0;
    long stamp = ourModificationCount.get();
    if (myOffsetStamp == stamp) return myOffsetInParent;
    // walk back to a sibling with a fresh offset, then fill the offsets forward
    TreeElement start = myPrev;
    while (start != null && start.myOffsetStamp != stamp) start = start.myPrev;
    int offset;
    TreeElement cur;
    if (start == null) {
      cur = myParent.getFirstChildNode();
      offset = 0;
    }
    else {
      cur = start.myNext;
      offset = start.myOffsetInParent + start.getTextLength();
    }
    while (cur != null) {
      cur.myOffsetInParent = offset;
      cur.myOffsetStamp = stamp;
      if (cur == this) break;
      offset += cur.getTextLength();
      cur = cur.myNext;
    }
    return myOffsetInParent;
  }

  @Override
  public int getStartOffset() {
    int offset = 0;
    for (TreeElement e = this; e != null; e = e.myParent) {
      offset += e.getStartOffsetInParent();
    }
    return offset;
  }

  public boolean textMatches(@NotNull CharSequence text) {
    return getTextLength() == text.length() && getText().contentEquals(text);
  }

  @Override
  public @NotNull TextRange getTextRange() {
    int start = getStartOffset();
    return new TextRange(start, start + getTextLength());
  }

  @Override
  public <T extends PsiElement> T getPsi(@NotNull Class<T> clazz) {
    PsiElement psi = getPsi();
    return clazz.isInstance(psi) ? clazz.cast(psi) : null;
  }

  public @Nullable PsiFile getContainingFile() {
    TreeElement root = this;
    while (root.myParent != null) root = root.myParent;
    PsiElement psi = root instanceof FileElement ? root.getPsi() : null;
    return psi instanceof PsiFile ? (PsiFile)psi : null;
  }

  public @NotNull TreeElement getTreeRoot() {
    TreeElement root = this;
    while (root.myParent != null) root = root.myParent;
    return root;
  }

  @Override
  public @NotNull Object clone() {
    TreeElement clone = (TreeElement)super.clone();
    clone.myParent = null;
    clone.myNext = null;
    clone.myPrev = null;
    clone.myOffsetStamp = -1;
    return clone;
  }

  @Override
  public @NotNull ASTNode copyElement() {
    return (ASTNode)clone();
  }

  public void rawRemove() {
    CompositeElement parent = myParent;
    if (myPrev != null) myPrev.myNext = myNext; else if (parent != null) parent.myFirstChild = myNext;
    if (myNext != null) myNext.myPrev = myPrev; else if (parent != null) parent.myLastChild = myPrev;
    myParent = null;
    myNext = null;
    myPrev = null;
    if (parent != null) parent.subtreeChanged();
  }

  public void rawInsertBeforeMe(@NotNull TreeElement element) {
    myParent.rawAddChild(element, this);
  }

  public void rawInsertAfterMe(@NotNull TreeElement element) {
    myParent.rawAddChild(element, myNext);
  }

  protected void subtreeChanged() {
    ourModificationCount.incrementAndGet();
    if (this instanceof CompositeElement) ((CompositeElement)this).clearCaches();
    for (CompositeElement p = myParent; p != null; p = p.myParent) p.clearCaches();
  }

  public abstract int getCachedLength();

  public abstract @Nullable LeafElement findLeafElementAt(int offset);

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + myType + ")";
  }
}
