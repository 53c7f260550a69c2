/*
 * Looks up, for each project, a service that answers whether a file is predefined; the file
 * parameter is nullable.
 */
package com.intellij.lang.javascript.library

import com.intellij.idea.AppModeAssertions
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

interface JSPredefinedLibraryManagerSupport {
  fun isPredefinedFile(file: VirtualFile?): Boolean

  companion object {
    @JvmStatic
    fun getInstance(project: Project): JSPredefinedLibraryManagerSupport {
      AppModeAssertions.assertBackend(true)
      // This is a project service, so each project gets its own instance.
      return project.service()
    }
  }
}
