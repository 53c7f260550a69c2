// Stand-in for the host platform: how the host was started; the stand-in runs from its own build, not a development build.
package com.intellij.idea;

public final class AppMode {
  private AppMode() {
  }

  public static boolean isRunningFromDevBuild() {
    return Boolean.getBoolean("idea.dev.build");
  }
}
