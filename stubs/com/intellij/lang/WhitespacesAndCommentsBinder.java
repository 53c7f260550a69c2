// Stand-in for the host platform: decides where a node's edge sits among the whitespace and comments next to it.
package com.intellij.lang;

import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface WhitespacesAndCommentsBinder {
  interface TokenTextGetter {
    @NotNull CharSequence get(int i);
  }

  int getEdgePosition(@NotNull List<? extends IElementType> tokens, boolean atStreamEdge, @NotNull TokenTextGetter getter);
}
