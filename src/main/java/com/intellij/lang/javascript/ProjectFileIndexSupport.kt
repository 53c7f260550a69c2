/*
 * Declares a per-project service that answers where a virtual file sits: content, sources,
 * libraries and their roots. It also reports library names and finds navigation targets for
 * library classes. Callers get it through getInstance, which asserts backend mode first. Queries
 * annotated with RequiresReadLock must run inside a read action.
 */
package com.intellij.lang.javascript

import com.intellij.idea.AppModeAssertions
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.util.concurrency.annotations.RequiresReadLock

/**
 * Abstracts querying information about content roots, source roots and libraries of a project.
 *
 * Cross-reference [com.intellij.openapi.roots.ProjectFileIndex], [com.intellij.openapi.roots.ModuleFileIndex], [com.intellij.openapi.roots.ModuleRootManager], [com.intellij.openapi.roots.ModuleRootModel].
 */
interface ProjectFileIndexSupport {
  @RequiresReadLock
  fun isInContent(fileOrDir: VirtualFile): Boolean

  @RequiresReadLock
  fun isInSource(fileOrDir: VirtualFile): Boolean

  @RequiresReadLock
  fun isInLibrary(fileOrDir: VirtualFile): Boolean

  @RequiresReadLock
  fun isInLibrarySource(fileOrDir: VirtualFile): Boolean

  @RequiresReadLock
  fun isInLibraryClasses(fileOrDir: VirtualFile): Boolean

  @RequiresReadLock
  fun isInSourceContent(fileOrDir: VirtualFile): Boolean

  @RequiresReadLock
  fun getSourceRootForFile(file: VirtualFile): VirtualFile?

  @RequiresReadLock
  fun getContentRootForFile(file: VirtualFile): VirtualFile?

  @RequiresReadLock
  fun getContentRootForFile(file: VirtualFile, honorExclusion: Boolean): VirtualFile?

  fun findLibraryName(file: VirtualFile): LibraryNameResult

  /**
   * Each handler turns a file into an element or null; the implementation decides which files they
   * receive and when the fallback is used.
   */
  fun findNavigatableElementForLibraryClass(
    jsClass: JSQualifiedNamedElement,
    pathHandler: (VirtualFile) -> PsiElement?,
    fallbackPathHandler: (VirtualFile) -> PsiElement?,
  ): PsiElement?

  data class LibraryNameResult(
    val libraryName: String?,
    val file: VirtualFile?,
    val isFromLibrary: Boolean,
  )

  companion object {
    @JvmStatic
    fun getInstance(project: Project): ProjectFileIndexSupport {
      // Asserts backend mode before the lookup, then returns the service registered on this
      // project, so each project has its own instance.
      AppModeAssertions.assertBackend(true)
      return project.service()
    }
  }
}
