/*
 * Decides which files count as library code from their names and locations, without reading them.
 * Directory listings are read from disk and turned into virtual files, and whether an element is
 * library code is asked of TypeScriptLibraryProvider for the file it comes from.
 */
package com.intellij.lang.javascript.library

import com.intellij.lang.typescript.library.TypeScriptLibraryProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import java.io.File
import java.util.function.Predicate

/**
 * The predefined libraries are the declaration files of the TypeScript compiler that [TypeScriptLibraryProvider] finds;
 * the plug-in bundles no library of its own, React's included.
 */
class JSCorePredefinedLibrariesProviderSupportImpl : JSCorePredefinedLibrariesProviderSupport {
  override fun getReactPredefinedLibraryFiles(): Set<VirtualFile> = emptySet()

  override fun getReactLibraryFile(): VirtualFile = throw IllegalStateException("no React library is bundled")

  /**
   * Files are sorted by name, so the order is stable. Directories pass only with includeInvalid,
   * and entries the local file system cannot find are dropped. A folder that cannot be listed
   * gives an empty list.
   */
  override fun getLibFilesByIO(libFolder: File, includeCondition: Predicate<in String>, includeInvalid: Boolean): List<VirtualFile> =
    libFolder.listFiles().orEmpty().sortedBy { it.name }
      .filter { includeCondition.test(it.name) && (includeInvalid || it.isFile) }
      .mapNotNull { LocalFileSystem.getInstance().findFileByNioFile(it.toPath()) }

  override fun isLibraryElement(element: PsiElement?): Boolean {
    // originalFile makes an element of a copied file count as part of its source file; with no
    // virtual file the answer is false.
    val file = element?.containingFile?.originalFile?.virtualFile ?: return false
    return TypeScriptLibraryProvider.checkLibraryFile(element.project, file)
  }

  /**
   * Only a file such as lib.es2015.d.ts in a folder named lib directly inside a folder named
   * typescript counts.
   */
  override fun isCoreLibraryFile(libFile: VirtualFile?): Boolean =
    libFile != null && isECMAScriptLibraryFileName(libFile.name) && libFile.parent?.name == "lib" && libFile.parent?.parent?.name == "typescript"

  override fun isECMAScriptLibraryFileName(fileName: String): Boolean = LIBRARY_FILE_NAME.matches(fileName)

  override fun getAllJSPredefinedLibraryFiles(): Set<VirtualFile> = emptySet()

  /**
   * Both names must appear as directories somewhere on the path up to the root, in any order.
   */
  override fun isNodeLibraryFile(project: Project, libFile: VirtualFile): Boolean =
    JSLibraryUtil.hasDirectoryInPath(libFile, "node", null) && JSLibraryUtil.hasDirectoryInPath(libFile, "@types", null)

  private companion object {
    // The whole name must match, in lower case: lib.d.ts, lib.dom.d.ts and the like.
    val LIBRARY_FILE_NAME = Regex("lib(\\.[a-z0-9.]+)?\\.d\\.ts")
  }
}
