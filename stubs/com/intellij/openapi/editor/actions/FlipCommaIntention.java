// Stand-in for the host platform: the intention that swaps the two elements around a comma. Flippers registered for
// the comma's language may refuse the flip or do it their own way; otherwise the two elements trade places.
package com.intellij.openapi.editor.actions;

import com.intellij.lang.LanguageExtension;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public final class FlipCommaIntention {
  public interface Flipper {
    LanguageExtension<Flipper> EXTENSION = new LanguageExtension<>("com.intellij.flipCommaIntention.flipper");

    /** Flips the elements itself and says so, or returns false to leave the flip to the next flipper or the default swap. */
    boolean flip(@NotNull PsiElement left, @NotNull PsiElement right);

    default boolean canFlip(@NotNull PsiElement left, @NotNull PsiElement right) {
      return true;
    }
  }

  private FlipCommaIntention() {
  }

  /** The comma token at the offset or just before it. */
  public static @Nullable PsiElement findComma(@NotNull PsiFile file, int offset) {
    for (int at : new int[]{offset, offset - 1}) {
      PsiElement leaf = at >= 0 ? file.findElementAt(at) : null;
      if (leaf != null && leaf.getFirstChild() == null && ",".equals(leaf.getText())) return leaf;
    }
    return null;
  }

  /** Swaps the elements around the comma at the offset; false when there is none or a flipper refuses. */
  public static boolean invoke(@NotNull PsiFile file, int offset) {
    PsiElement comma = findComma(file, offset);
    if (comma == null) return false;
    PsiElement left = PsiTreeUtil.skipSiblingsBackward(comma, PsiWhiteSpace.class, PsiComment.class);
    PsiElement right = PsiTreeUtil.skipSiblingsForward(comma, PsiWhiteSpace.class, PsiComment.class);
    // the bracket that opens or closes the list is no element: a comma at its edge has nothing to flip
    if (left == null || right == null || left.getFirstChild() == null && left.getPrevSibling() == null ||
        right.getFirstChild() == null && right.getNextSibling() == null) {
      return false;
    }
    List<Flipper> flippers = Flipper.EXTENSION.allForLanguage(comma.getLanguage());
    for (Flipper flipper : flippers) {
      if (!flipper.canFlip(left, right)) return false;
    }
    for (Flipper flipper : flippers) {
      if (flipper.flip(left, right)) return true;
    }
    PsiElement leftCopy = left.copy();
    left.replace(right.copy());
    right.replace(leftCopy);
    return true;
  }
}
