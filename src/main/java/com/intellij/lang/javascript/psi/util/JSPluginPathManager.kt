package com.intellij.lang.javascript.psi.util

import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.idea.AppMode
import com.intellij.openapi.application.PluginPathManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.getApplication
import org.jetbrains.annotations.ApiStatus
import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path

/**
 * Utility class to resolve plugin source files dynamically
 */
object JSPluginPathManager {
  /**
   * Returns the path to the given resource of the plugin the given class belongs to.
   *
   * When running in unit test mode, from sources or from a dev build, first checks the plugin home given by
   * [relativePathFromPluginsDirectoryToResourceRoot] and returns the resource from there. In case the path does not exist,
   * logs a warning and falls back to the plugin's packaged resource.
   *
   * @param pluginClass this class is used to find which plugin it belongs to.
   * @param resourceName the name of the resource.
   * @param relativePathFromPluginsDirectoryToResourceRoot the plugin home to check first, or null to skip that check.
   * @return the path to your resource. Throws an exception if resource is not found
   * anywhere.
   */
  @JvmStatic
  @Throws(IOException::class)
  fun getPluginResource(pluginClass: Class<*>,
                        resourceName: String,
                        relativePathFromPluginsDirectoryToResourceRoot: String?): Path {
    // The plugin-home path is used only when a path is given and the app runs in unit-test mode,
    // from sources or from a dev build; otherwise the packaged resource is used at once.
    if (relativePathFromPluginsDirectoryToResourceRoot != null && (getApplication().isUnitTestMode ||
                                                                   PluginManagerCore.isRunningFromSources() ||
                                                                   AppMode.isRunningFromDevBuild())) {
      // resourceName is resolved against the plugin home that the given relative path names.
      val sourceFile = PluginPathManager.getPluginHome(relativePathFromPluginsDirectoryToResourceRoot).toPath().resolve(resourceName)
      if (Files.exists(sourceFile)) {
        return sourceFile
      }
      else {
        // A missing source file is not an error: it is logged and lookup moves on to the packaged
        // resource.
        Logger.getInstance(JSPluginPathManager::class.java).warn("Cannot find $sourceFile")
      }
    }
    // Throws IOException when the packaged resource is missing too, so a returned path is never
    // null.
    return PluginPathManager.getPluginResource(pluginClass, resourceName)?.toPath()
           ?: throw IOException("Cannot find $resourceName")
  }

  /**
   * Same as [getPluginResource], but returns a [File].
   *
   * @param pluginClass This class is used to find which plugin it belongs to.
   * @param resourceName The name of the resource.
   * @param relativePathFromPluginsDirectoryToResourceRoot The plugin home to check first, or null to skip that check.
   *
   * @return The path to your resource. Throws an exception if resource is not found
   * anywhere.
   */
  @ApiStatus.ScheduledForRemoval
  @Deprecated("Use getPluginResource instead",
              ReplaceWith("JSPluginPathManager.getPluginResource(pluginClass, resourceName, relativePathFromPluginsDirectoryToResourceRoot)"))
  @JvmStatic
  @Throws(IOException::class)
  fun getPluginResourceOrSource(pluginClass: Class<*>,
                                resourceName: String,
                                relativePathFromPluginsDirectoryToResourceRoot: String?): File {
    // Same lookup and fallback order as getPluginResource, and the same IOException when nothing
    // is found.
    return getPluginResource(pluginClass, resourceName, relativePathFromPluginsDirectoryToResourceRoot).toFile()
  }

}
