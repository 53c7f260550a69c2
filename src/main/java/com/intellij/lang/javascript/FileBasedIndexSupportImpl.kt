/*
 * Implements FileBasedIndexSupport by forwarding each call to FileBasedIndex.getInstance(), looked
 * up again on every call.
 */
package com.intellij.lang.javascript

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.indexing.FileBasedIndex
import com.intellij.util.indexing.ID

class FileBasedIndexSupportImpl : FileBasedIndexSupport {
  override fun getFileBeingCurrentlyIndexed(): VirtualFile? = FileBasedIndex.getInstance().fileBeingCurrentlyIndexed

  override fun <K> getAllKeys(indexId: ID<K, *>, project: Project): Collection<K> = FileBasedIndex.getInstance().getAllKeys(indexId, project)

  /**
   * dataKey is asserted non-null with !!, so a null key throws NullPointerException before the
   * index is queried; the Kotlin processor is adapted into a platform lambda and its boolean
   * result passes through unchanged.
   */
  override fun <K, V> processValues(indexId: ID<K, V>, dataKey: K, inFile: VirtualFile?, processor: (VirtualFile, V) -> Boolean,
                                    filter: GlobalSearchScope): Boolean =
    FileBasedIndex.getInstance().processValues(indexId, dataKey!!, inFile, { file, value -> processor(file, value) }, filter)
}
