// Stand-in for the host platform: walks over syntax tree nodes.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TreeUtil {
  private TreeUtil() {
  }

  /** The first leaf after the node's subtree, in text order. */
  public static @Nullable ASTNode nextLeaf(@NotNull ASTNode node) {
    ASTNode e = node;
    while (e.getTreeNext() == null) {
      e = e.getTreeParent();
      if (e == null) return null;
    }
    ASTNode next = e.getTreeNext();
    while (next.getFirstChildNode() != null) next = next.getFirstChildNode();
    return next;
  }
}
