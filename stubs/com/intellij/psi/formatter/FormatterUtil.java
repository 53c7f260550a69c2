// Stand-in for the host platform: tree helpers the formatting blocks use.
package com.intellij.psi.formatter;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FormatterUtil {
  private FormatterUtil() {
  }

  /** True for a whitespace node, and for a node whose text is whitespace only. */
  public static boolean containsWhiteSpacesOnly(@Nullable ASTNode node) {
    if (node == null) return false;
    if (node.getPsi() instanceof PsiWhiteSpace) return true;
    CharSequence chars = node.getChars();
    for (int i = 0; i < chars.length(); i++) {
      if (!Character.isWhitespace(chars.charAt(i))) return false;
    }
    return chars.length() > 0;
  }

  public static @Nullable ASTNode getPreviousNonWhitespaceSibling(@Nullable ASTNode node) {
    ASTNode prev = node == null ? null : node.getTreePrev();
    while (prev != null && containsWhiteSpacesOnly(prev)) prev = prev.getTreePrev();
    return prev;
  }

  /** Whether the nearest previous sibling, past whitespace and nodes of the skipped types, is of the given type. */
  public static boolean isPrecededBy(@Nullable ASTNode node, @NotNull IElementType expectedType, IElementType @NotNull ... skipTypes) {
    ASTNode prev = node == null ? null : node.getTreePrev();
    while (prev != null && (containsWhiteSpacesOnly(prev) || isOneOf(prev.getElementType(), skipTypes))) prev = prev.getTreePrev();
    return prev != null && prev.getElementType() == expectedType;
  }

  private static boolean isOneOf(IElementType type, IElementType[] types) {
    for (IElementType candidate : types) {
      if (candidate == type) return true;
    }
    return false;
  }
}
