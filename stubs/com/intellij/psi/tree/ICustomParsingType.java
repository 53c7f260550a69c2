// Stand-in for the host platform: a token type that makes its own node (often a tree) from the token's text.
package com.intellij.psi.tree;

import com.intellij.lang.ASTNode;
import com.intellij.util.CharTable;
import org.jetbrains.annotations.NotNull;

public interface ICustomParsingType {
  @NotNull ASTNode parse(@NotNull CharSequence text, @NotNull CharTable table);
}
