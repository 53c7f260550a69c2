/*
 * Declares icons for JSX, TSX and TypeScript file types, each loaded once through IconManager as a
 * rasterized icon from both a classic and a new-UI resource path.
 */
package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class JavaScriptCoreIcons {

  /**
   * Takes the new-UI path first but passes the classic path first to loadRasterizedIcon, so
   * callers list the expui path before the classic one.
   */
  private static @NotNull Icon load (@NotNull String expUIPath, @NotNull String path, int cacheKey, int flags) {
    return IconManager.getInstance().loadRasterizedIcon(path, expUIPath, JavaScriptCoreIcons.class.getClassLoader(), cacheKey, flags);
  }

  public static final class FileTypes {
    public static final @NotNull Icon Jsx = load("icons/expui/fileTypes/jsx.svg", "icons/fileTypes/jsx.svg", -2074832821, 0);
    public static final @NotNull Icon TSX = load("icons/expui/fileTypes/tsx.svg", "icons/fileTypes/TSX.svg", 1046962999, 0);
    public static final @NotNull Icon TypeScriptFile = load("icons/expui/fileTypes/typeScript.svg", "icons/fileTypes/TypeScriptFile.svg", -1999631639, 0);
  }
}
