// Stand-in for the host platform: shares equal pieces of text between the nodes of a tree.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

public interface CharTable {
  @NotNull CharSequence intern(@NotNull CharSequence text);
}
