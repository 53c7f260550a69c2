// Stand-in for the host platform: the comment syntax of a language.
package com.intellij.lang;

import org.jetbrains.annotations.Nullable;

public interface Commenter {
  @Nullable String getLineCommentPrefix();

  @Nullable String getBlockCommentPrefix();

  @Nullable String getBlockCommentSuffix();
}
