// Stand-in for the host platform: an element type whose nodes keep their text and parse it on demand.
package com.intellij.psi.tree;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ILazyParseableElementTypeBase {
  /** Parses the chameleon's text; returns the first of the chain of nodes that become its children. */
  @Nullable ASTNode parseContents(@NotNull ASTNode chameleon);

  /** Whether a reparse may take the tokens of the collapsed text as they are. */
  default boolean reuseCollapsedTokens() {
    return false;
  }
}
