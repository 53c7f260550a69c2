// Stand-in for the host platform: helpers over a PsiBuilder's raw tokens.
package com.intellij.lang;

import org.jetbrains.annotations.NotNull;

public final class PsiBuilderUtil {
  private PsiBuilderUtil() {
  }

  /** The text of the raw token the given number of steps from the current one (whitespace and comments count). */
  public static @NotNull CharSequence rawTokenText(@NotNull PsiBuilder builder, int index) {
    return builder.getOriginalText().subSequence(builder.rawTokenTypeStart(index), builder.rawTokenTypeStart(index + 1));
  }
}
