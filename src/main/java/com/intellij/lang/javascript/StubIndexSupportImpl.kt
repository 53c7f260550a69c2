/*
 * Implements StubIndexSupport by passing each call straight to the platform StubIndex with the
 * same index key, data key, project and scope. Every method is a single delegation, so results and
 * their meaning come from StubIndex itself. The one exception is getAllKeys, which copies its
 * result.
 */
package com.intellij.lang.javascript

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ModificationTracker
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.stubs.StubIndex
import com.intellij.psi.stubs.StubIndexKey
import com.intellij.util.Processor

class StubIndexSupportImpl : StubIndexSupport {
  /**
   * Returns what StubIndex reports. Processing stops early once the processor returns false, and
   * false is then passed back.
   */
  override fun <Key : Any, Psi : PsiElement> processElements(
    indexKey: StubIndexKey<Key, Psi>,
    key: Key,
    project: Project,
    scope: GlobalSearchScope?,
    requiredClass: Class<Psi>,
    processor: Processor<in Psi>,
  ): Boolean = StubIndex.getInstance().processElements(indexKey, key, project, scope, requiredClass, processor)

  /**
   * Calls the static StubIndex.getElements rather than the instance method. Results are restricted
   * to requiredClass.
   */
  override fun <Key : Any, Psi : PsiElement> getElements(
    indexKey: StubIndexKey<Key, Psi>,
    key: Key,
    project: Project,
    scope: GlobalSearchScope?,
    requiredClass: Class<Psi>,
  ): Collection<Psi> = StubIndex.getElements(indexKey, key, project, scope, requiredClass)

  override fun <Key : Any> getContainingFilesIterator(indexKey: StubIndexKey<Key, *>, dataKey: Key, project: Project,
                                                      scope: GlobalSearchScope): Iterator<VirtualFile> =
    StubIndex.getInstance().getContainingFilesIterator(indexKey, dataKey, project, scope)

  override fun <Key : Any> getMaxContainingFileCount(indexKey: StubIndexKey<Key, *>, dataKey: Key, project: Project,
                                                     scope: GlobalSearchScope): Int =
    StubIndex.getInstance().getMaxContainingFileCount(indexKey, dataKey, project, scope)

  /**
   * Copies the keys into a new mutable list to satisfy the MutableCollection return type. Changing
   * that list leaves the index untouched.
   */
  override fun <Key : Any> getAllKeys(indexKey: StubIndexKey<Key, *>, project: Project): MutableCollection<Key> =
    StubIndex.getInstance().getAllKeys(indexKey, project).toMutableList()

  override fun getStubIndexModificationTracker(project: Project): ModificationTracker =
    StubIndex.getInstance().getStubIndexModificationTracker(project)
}
