package com.intellij.lang.javascript.dialects

import com.intellij.lang.javascript.BasicDialectDetector
import com.intellij.openapi.vfs.VirtualFile

/**
 * The language level ids set for files and folders of a project, kept with the files under
 * BasicDialectDetector.KEY.
 */
class JSDialectsMappings : JSDialectsMappingsBase {
  /**
   * The nearest setting wins: the file's own value, else that of the closest folder above it that
   * has one. Null when nothing up to the root has one.
   */
  override fun getMapping(file: VirtualFile?): String? {
    var current = file
    while (current != null) {
      BasicDialectDetector.KEY.getPersistentValue(current)?.let { return it }
      current = current.parent
    }
    return null
  }

  override fun setMapping(file: VirtualFile?, value: String?) {
    BasicDialectDetector.KEY.setPersistentValue(file, value)
  }
}
