package com.intellij.lang.javascript.config

import com.intellij.openapi.vfs.VirtualFile

/**
 * Resolver of TypeScript relative module names to source files
 */
interface JSFileImports {
  /**
   * Maps the TypeScript module name to corresponding source TypeScript file (.ts, .d.ts or .tsx)
   * which may be used to find TypeScript elements declared in the modules.
   * @param moduleName  TypeScript module name (ES6 import according to ES6 module resolution algo)
   * @param containingFile  File where import is made
   * @return resolved TypeScript file
   */
  fun resolveFile(moduleName: String, containingFile: VirtualFile): VirtualFile?

  /**
   * Return all source files in the resolved context (file set, ex. tsconfig.json roots) that a target JavaScript
   * module ([file])
   */
  fun getOutFiles(file: VirtualFile): List<VirtualFile>

  /**
   * All root files of the resolved context (file set, ex. tsconfig.json roots)
   */
  val rootFiles: Set<VirtualFile>

  /**
   * No-op defaults; implementations that cache lookups can override these to bracket a batch of
   * resolveFile calls.
   */
  fun startCaching() {}
  fun stopCaching() {}
}
