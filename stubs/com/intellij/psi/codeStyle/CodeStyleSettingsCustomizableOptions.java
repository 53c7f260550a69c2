// Stand-in for the host platform: the group titles and choice labels of the code style pages.
package com.intellij.psi.codeStyle;

import org.jetbrains.annotations.NotNull;

/**
 * Group titles and choice labels for the code style pages, held here as fixed English text,
 * whereas the platform reads them from its localized message bundle.
 */
public final class CodeStyleSettingsCustomizableOptions {
  private static final CodeStyleSettingsCustomizableOptions INSTANCE = new CodeStyleSettingsCustomizableOptions();

  public final String SPACES_BEFORE_PARENTHESES = "Before Parentheses";
  public final String SPACES_AROUND_OPERATORS = "Around Operators";
  public final String SPACES_BEFORE_LEFT_BRACE = "Before Left Brace";
  public final String SPACES_WITHIN = "Within";
  public final String SPACES_OTHER = "Other";
  public final String BLANK_LINES = "Blank Lines";
  public final String WRAPPING_BRACES = "Braces Placement";
  public final String WRAPPING_COMMENTS = "Comments";
  public final String WRAPPING_CALL_CHAIN = "Chained Method Calls";

  /** In the order of CodeStyleSettingsCustomizable.WRAP_VALUES. */
  public final String[] WRAP_OPTIONS = {"Do not wrap", "Wrap if long", "Chop down if long", "Wrap always"};
  /** In the order of CodeStyleSettingsCustomizable.BRACE_PLACEMENT_VALUES. */
  public final String[] BRACE_PLACEMENT_OPTIONS = {"End of line", "Next line if wrapped", "Next line", "Next line shifted",
    "Next line, each shifted"};

  private CodeStyleSettingsCustomizableOptions() {
  }

  public static @NotNull CodeStyleSettingsCustomizableOptions getInstance() {
    return INSTANCE;
  }
}
