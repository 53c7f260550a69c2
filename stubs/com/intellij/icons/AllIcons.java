// Stand-in for the host platform: the host's icon set, as blank placeholders.
package com.intellij.icons;

import com.intellij.ui.IconManager;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

/**
 * This stub holds only these icons; the platform's AllIcons has many more in each nested class.
 */
public final class AllIcons {
  private static @NotNull Icon load(@NotNull String path) {
    return IconManager.getInstance().loadRasterizedIcon(path, AllIcons.class.getClassLoader(), 0, 0);
  }

  public static final class FileTypes {
    public static final @NotNull Icon JavaScript = load("fileTypes/javaScript.svg");
  }

  public static final class ToolbarDecorator {
    public static final @NotNull Icon ExportSmall = load("toolbarDecorator/exportSmall.svg");
  }
}
