// Stand-in for the host platform: why the formatter runs (a full reformat or only indenting lines).
package com.intellij.formatting;

public enum FormattingMode {
  REFORMAT,
  ADJUST_INDENT,
  ADJUST_INDENT_ON_ENTER
}
