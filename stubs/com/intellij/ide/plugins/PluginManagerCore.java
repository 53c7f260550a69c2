// Stand-in for the host platform: facts about how plug-ins were loaded.
package com.intellij.ide.plugins;

public final class PluginManagerCore {
  private PluginManagerCore() {
  }

  /** True when the plug-ins run from their source folders (the idea.plugins.from.sources property). */
  public static boolean isRunningFromSources() {
    return Boolean.getBoolean("idea.plugins.from.sources");
  }
}
