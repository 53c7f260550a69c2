// Stand-in for the host platform: tree edits made by code, which mark the nodes they add as generated.
package com.intellij.psi.impl.source.codeStyle;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;

public final class CodeEditUtil {
  private static final Key<Boolean> GENERATED = Key.create("CodeEditUtil.generated");

  private CodeEditUtil() {
  }

  public static void replaceChild(@NotNull ASTNode parent, @NotNull ASTNode oldChild, @NotNull ASTNode newChild) {
    parent.replaceChild(oldChild, newChild);
    setNodeGenerated(newChild, true);
  }

  /**
   * Unlike the platform, the whitespace around the removed node is left as it is.
   */
  public static void removeChild(@NotNull ASTNode parent, @NotNull ASTNode child) {
    parent.removeChild(child);
  }

  /** Marks a node as made by code rather than typed. */
  public static void setNodeGenerated(@NotNull ASTNode node, boolean generated) {
    node.putUserData(GENERATED, generated ? Boolean.TRUE : null);
  }
}
