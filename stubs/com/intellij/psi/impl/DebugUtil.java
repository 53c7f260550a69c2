// Stand-in for the host platform: prints a PSI tree, one element a line, leaves with their text.
package com.intellij.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import org.jetbrains.annotations.NotNull;

public final class DebugUtil {
  private DebugUtil() {
  }

  public static @NotNull String psiToString(@NotNull PsiElement root, boolean showWhitespaces) {
    StringBuilder builder = new StringBuilder();
    append(root, 0, showWhitespaces, builder);
    return builder.toString();
  }

  private static void append(PsiElement element, int indent, boolean showWhitespaces, StringBuilder builder) {
    if (!showWhitespaces && element instanceof PsiWhiteSpace) return;
    builder.append("  ".repeat(indent)).append(element);
    PsiElement child = element.getFirstChild();
    if (child == null) {
      builder.append("('").append(element.getText().replace("\n", "\\n").replace("\t", "\\t")).append("')");
    }
    builder.append('\n');
    for (; child != null; child = child.getNextSibling()) append(child, indent + 1, showWhitespaces, builder);
  }
}
