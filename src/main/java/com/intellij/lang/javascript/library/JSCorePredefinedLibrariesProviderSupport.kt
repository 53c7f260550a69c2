package com.intellij.lang.javascript.library

import com.intellij.idea.AppModeAssertions
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import java.io.File
import java.util.function.Predicate

/**
 * Provides utility methods for working with predefined JavaScript libraries.
 */
interface JSCorePredefinedLibrariesProviderSupport {
  /**
   * @return Library source files that define all React symbols. [getReactLibraryFile] method is the root of the library source files.
   */
  fun getReactPredefinedLibraryFiles(): Set<VirtualFile>
  /**
   * Root of the React library files; the set returned by getReactPredefinedLibraryFiles is built
   * from this file.
   */
  fun getReactLibraryFile(): VirtualFile


  /**
   * Collects files from a specified library directory, filtering them by the provided `includeCondition`.
   * Whether invalid files are collected as well depends on the `includeInvalid` flag.
   *
   * @param libFolder The folder containing the library files to analyze.
   * @param includeCondition A predicate determining which files should be included based on their names.
   * @param includeInvalid Whether invalid files should be included too.
   * @return A list of `VirtualFile` objects representing files that match the `includeCondition`.
   */
  fun getLibFilesByIO(libFolder: File,
                      includeCondition: Predicate<in String>,
                      includeInvalid: Boolean): List<VirtualFile>

  /**
   * Accepts null so callers can pass an element without a prior check.
   */
  fun isLibraryElement(element: PsiElement?): Boolean
  /**
   * Accepts null so callers can pass a file that may be absent.
   */
  fun isCoreLibraryFile(libFile: VirtualFile?): Boolean

  /**
   * @return Whether the specified file belongs to the bundled ECMAScript libraries.
   */
  fun isECMAScriptLibraryFileName(fileName: String): Boolean

  /**
   * Covers every predefined JavaScript library file, not only the React ones.
   */
  fun getAllJSPredefinedLibraryFiles(): Set<VirtualFile>

  /**
   * The project is needed because the result depends on project-level configuration.
   */
  fun isNodeLibraryFile(project: Project, libFile: VirtualFile): Boolean

  companion object {
    @JvmStatic
    val instance: JSCorePredefinedLibrariesProviderSupport
      get() {
        // Backend-only access is checked first; the application-level service is resolved only
        // after the assertion passes.
        AppModeAssertions.assertBackend(true)
        return service()
      }
  }
}
