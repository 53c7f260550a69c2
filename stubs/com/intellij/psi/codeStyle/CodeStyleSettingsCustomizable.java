// Stand-in for the host platform: the receiver a code style provider names the options of one page to.
package com.intellij.psi.codeStyle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CodeStyleSettingsCustomizable {
  int[] WRAP_VALUES = {
    CommonCodeStyleSettings.DO_NOT_WRAP,
    CommonCodeStyleSettings.WRAP_AS_NEEDED,
    CommonCodeStyleSettings.WRAP_AS_NEEDED | CommonCodeStyleSettings.WRAP_ON_EVERY_ITEM,
    CommonCodeStyleSettings.WRAP_ALWAYS
  };

  int[] BRACE_PLACEMENT_VALUES = {
    CommonCodeStyleSettings.END_OF_LINE,
    CommonCodeStyleSettings.NEXT_LINE_IF_WRAPPED,
    CommonCodeStyleSettings.NEXT_LINE,
    CommonCodeStyleSettings.NEXT_LINE_SHIFTED,
    CommonCodeStyleSettings.NEXT_LINE_SHIFTED2
  };

  enum OptionAnchor {NONE, BEFORE, AFTER}

  enum CommenterOption {
    LINE_COMMENT_AT_FIRST_COLUMN, LINE_COMMENT_ADD_SPACE, BLOCK_COMMENT_AT_FIRST_COLUMN, BLOCK_COMMENT_ADD_SPACE
  }

  /** Shows these fields of CommonCodeStyleSettings. */
  void showStandardOptions(String... optionNames);

  /**
   * Shows a field of the custom settings class under a group (null: the page's own group). The options are
   * none for a check box or number, else the labels (String[]) and the values (int[]) of a choice.
   */
  void showCustomOption(@NotNull Class<? extends CustomCodeStyleSettings> settingsClass, @NotNull String fieldName,
                        @NotNull String title, @Nullable String groupName, Object... options);

  /** As above, placed before or after the option of another field. */
  void showCustomOption(@NotNull Class<? extends CustomCodeStyleSettings> settingsClass, @NotNull String fieldName,
                        @NotNull String title, @Nullable String groupName, @Nullable OptionAnchor anchor,
                        @Nullable String anchorFieldName, Object... options);

  void renameStandardOption(@NotNull String fieldName, @NotNull String newTitle);
}
