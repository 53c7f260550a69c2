// Stand-in for the host platform: a commenter that says whether line comments follow the code's indent.
package com.intellij.codeInsight.generation;

import com.intellij.lang.Commenter;
import org.jetbrains.annotations.Nullable;

public interface IndentedCommenter extends Commenter {
  /** True or false to force indented (or column-zero) line comments; null leaves it to the code style. */
  @Nullable Boolean forceIndentedLineComment();
}
