// Stand-in for the host platform: a kind of file, chosen by the file's name.
package com.intellij.openapi.fileTypes;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public interface FileType {
  FileType[] EMPTY_ARRAY = new FileType[0];

  @NotNull String getName();

  @NotNull String getDescription();

  default @NotNull String getDisplayName() {
    return getName();
  }

  /** Without a leading dot. */
  @NotNull String getDefaultExtension();

  @Nullable Icon getIcon();

  boolean isBinary();
}
