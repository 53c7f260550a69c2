package com.intellij.lang.javascript.modules

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.annotations.ApiStatus

/**
 * Experimental API, so its signature may change without a deprecation cycle.
 */
@ApiStatus.Experimental
interface JSFileResolveRootsProvider {
  /**
   * Returns a collection of directories/roots where node.js resolve a given node module automatically, without need for `Resolve Package Roots.json` entries.
   */
  fun getDefaultRoots(project: Project, moduleName: String, contextFile: VirtualFile): Collection<VirtualFile>
}
