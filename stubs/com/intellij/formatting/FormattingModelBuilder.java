// Stand-in for the host platform: builds the block tree of a file for the formatter; registered per language as
// lang.formatter.
package com.intellij.formatting;

import org.jetbrains.annotations.NotNull;

public interface FormattingModelBuilder {
  @NotNull FormattingModel createModel(@NotNull FormattingContext formattingContext);
}
