// Stand-in for the host platform: hands out icons; the stand-in's icons are blank placeholders of the usual size that know their path.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;

public final class IconManager {
  private static final IconManager INSTANCE = new IconManager();

  public static @NotNull IconManager getInstance() {
    return INSTANCE;
  }

  /**
   * The class loader, cache key and flags are ignored here, while the platform uses them to find
   * and cache the image.
   */
  public @NotNull Icon loadRasterizedIcon(@NotNull String path, @NotNull ClassLoader classLoader, int cacheKey, int flags) {
    return new PlaceholderIcon(path);
  }

  public @NotNull Icon loadRasterizedIcon(@NotNull String path, @NotNull String expUIPath, @NotNull ClassLoader classLoader,
                                          int cacheKey, int flags) {
    return new PlaceholderIcon(path);
  }

  public @NotNull Icon getPlatformIcon(@NotNull PlatformIcons icon) {
    return new PlaceholderIcon("platform/" + icon.name());
  }

  private record PlaceholderIcon(String path) implements Icon {
    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
    }

    @Override
    public int getIconWidth() {
      return 16;
    }

    @Override
    public int getIconHeight() {
      return 16;
    }

    @Override
    public String toString() {
      return path;
    }
  }
}
