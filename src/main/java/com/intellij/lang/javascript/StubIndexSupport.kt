/*
 * Declares an application-level service for querying stub indexes. It streams or collects the PSI
 * elements stored under a key, lists the files containing a key, enumerates keys, and supplies a
 * per-project modification tracker. The instance getter asserts backend mode on every access
 * before returning the service.
 */
package com.intellij.lang.javascript

import com.intellij.idea.AppModeAssertions
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ModificationTracker
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.stubs.StubIndexKey
import com.intellij.util.Processor
import org.jetbrains.annotations.NonNls

/**
 * This is an abstraction over [com.intellij.psi.stubs.StubIndex].
 *
 * Cross-reference [com.intellij.psi.stubs.StubIndex], [com.intellij.psi.impl.cache.impl.id.IdIndex].
 */
interface StubIndexSupport {
  /**
   * Elements go to the processor one at a time; by the Processor convention, a false result means
   * processing stopped early.
   */
  fun <Key : Any, Psi : PsiElement> processElements(
    indexKey: StubIndexKey<Key, Psi>,
    key: Key,
    project: Project,
    scope: GlobalSearchScope?,
    requiredClass: Class<Psi>,
    processor: Processor<in Psi>,
  ): Boolean

  /**
   * A null scope is allowed here and in processElements, unlike the file queries below, which need
   * one.
   */
  fun <Key : Any, Psi : PsiElement> getElements(
    indexKey: StubIndexKey<Key, Psi>,
    key: Key,
    project: Project,
    scope: GlobalSearchScope?,
    requiredClass: Class<Psi>,
  ): Collection<Psi>

  fun <Key : Any> getContainingFilesIterator(indexKey: StubIndexKey<Key, *>, @NonNls dataKey: Key, project: Project, scope: GlobalSearchScope): Iterator<VirtualFile>

  fun <Key : Any> getMaxContainingFileCount(indexKey: StubIndexKey<Key, *>, @NonNls dataKey: Key, project: Project, scope: GlobalSearchScope): Int

  fun <Key : Any> getAllKeys(indexKey: StubIndexKey<Key, *>, project: Project): MutableCollection<Key>

  fun getStubIndexModificationTracker(project: Project): ModificationTracker

  companion object {
    @JvmStatic
    val instance: StubIndexSupport
      get() {
        AppModeAssertions.assertBackend(true)
        return service()
      }
  }
}
