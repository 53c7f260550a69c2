// Stand-in for the host platform: the file type of files that no registered file type claims.
package com.intellij.openapi.fileTypes;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public final class UnknownFileType implements FileType {
  public static final UnknownFileType INSTANCE = new UnknownFileType();

  private UnknownFileType() {
  }

  @Override
  public @NotNull String getName() {
    return "UNKNOWN";
  }

  @Override
  public @NotNull String getDescription() {
    return "Unknown";
  }

  @Override
  public @NotNull String getDefaultExtension() {
    return "";
  }

  @Override
  public @Nullable Icon getIcon() {
    // No icon in this stub; the platform shows an unknown file icon.
    return null;
  }

  @Override
  public boolean isBinary() {
    return true;
  }

  @Override
  public String toString() {
    return getName();
  }
}
