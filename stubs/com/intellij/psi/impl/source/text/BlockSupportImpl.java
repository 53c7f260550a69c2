// Stand-in for the host platform: brings a file's tree in line with a new text. The text is parsed anew and
// merged into the old tree so that nodes whose text did not change (and their PSI) stay in place, unless a
// comparator registered for the file's language (lang.astComparator) tells that an old node differs.
package com.intellij.psi.impl.source.text;

import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.lang.LanguageExtension;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.FileElement;
import com.intellij.psi.impl.source.tree.LazyParseableElement;
import com.intellij.psi.tree.CustomLanguageASTComparator;
import com.intellij.psi.tree.ILazyParseableElementTypeBase;
import com.intellij.util.ThreeState;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public final class BlockSupportImpl {
  private static final LanguageExtension<CustomLanguageASTComparator> COMPARATORS = new LanguageExtension<>("com.intellij.lang.astComparator");

  private final List<CustomLanguageASTComparator> myComparators;

  private BlockSupportImpl(@NotNull List<CustomLanguageASTComparator> comparators) {
    myComparators = comparators;
  }

  public static void reparse(@NotNull PsiFileImpl file, @NotNull CharSequence newText) {
    FileElement oldRoot = file.getNode();
    if (oldRoot.getText().contentEquals(newText)) return;
    FileElement newRoot = (FileElement)ASTFactory.lazy((ILazyParseableElementTypeBase)oldRoot.getElementType(), newText);
    newRoot.setPsi(file);
    newRoot.getFirstChildNode();
    new BlockSupportImpl(COMPARATORS.allForLanguage(file.getLanguage())).merge(oldRoot, newRoot);
  }

  /** False when a comparator tells that the old node must not stand for the new one. */
  private boolean mayKeep(ASTNode oldNode, ASTNode newNode) {
    for (CustomLanguageASTComparator comparator : myComparators) {
      ThreeState result = comparator.compareAST(oldNode, newNode);
      if (result != ThreeState.UNSURE) return result == ThreeState.YES;
    }
    return true;
  }

  private boolean sameNode(ASTNode a, ASTNode b) {
    return a.getElementType() == b.getElementType() && a.getTextLength() == b.getTextLength() && a.getText().equals(b.getText())
           && mayKeep(a, b);
  }

  private boolean canMergeInto(ASTNode a, ASTNode b) {
    return a.getElementType() == b.getElementType() && a instanceof CompositeElement && b instanceof CompositeElement
           && a.getClass() == b.getClass() && !(a instanceof LazyParseableElement && !((LazyParseableElement)a).isParsed()) && mayKeep(a, b);
  }

  private void merge(CompositeElement oldParent, CompositeElement newParent) {
    ASTNode[] oldKids = oldParent.getChildren(null);
    ASTNode[] newKids = newParent.getChildren(null);
    int start = 0;
    while (start < oldKids.length && start < newKids.length && sameNode(oldKids[start], newKids[start])) start++;
    int oldEnd = oldKids.length;
    int newEnd = newKids.length;
    while (oldEnd > start && newEnd > start && sameNode(oldKids[oldEnd - 1], newKids[newEnd - 1])) {
      oldEnd--;
      newEnd--;
    }
    if (oldEnd - start == 1 && newEnd - start == 1 && canMergeInto(oldKids[start], newKids[start])) {
      merge((CompositeElement)oldKids[start], (CompositeElement)newKids[start]);
      return;
    }
    ASTNode anchor = oldEnd < oldKids.length ? oldKids[oldEnd] : null;
    for (int i = start; i < oldEnd; i++) oldParent.removeChild(oldKids[i]);
    for (int i = start; i < newEnd; i++) oldParent.addChild(newKids[i], anchor);
  }
}
