// Stand-in for the host platform: a commenter that finds the comment markers to remove itself.
package com.intellij.lang;

import com.intellij.openapi.util.Couple;
import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

public interface CustomUncommenter {
  @Nullable TextRange findMaximumCommentedRange(@NotNull CharSequence text);

  @NotNull Collection<? extends Couple<TextRange>> getCommentRangesToDelete(@NotNull CharSequence text);
}
