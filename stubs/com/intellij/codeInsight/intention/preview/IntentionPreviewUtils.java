// Stand-in for the host platform: tells elements of an intention preview copy apart. This host shows no
// previews, so no element belongs to one.
package com.intellij.codeInsight.intention.preview;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public final class IntentionPreviewUtils {
  private IntentionPreviewUtils() {
  }

  public static boolean isPreviewElement(@NotNull PsiElement element) {
    return false;
  }
}
