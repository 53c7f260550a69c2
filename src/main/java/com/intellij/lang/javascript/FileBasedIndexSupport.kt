/*
 * Declares the file-based index operations that backend code needs: the file currently being
 * indexed, all keys of an index, and processing of the values stored for a key within a scope.
 * Callers get the implementation through instance, which asserts backend mode before looking up
 * the registered service.
 */
package com.intellij.lang.javascript

import com.intellij.idea.AppModeAssertions
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.indexing.ID

import kotlin.jvm.JvmStatic

/**
 * Access to file-based index operations; available on the backend only.
 */
interface FileBasedIndexSupport {
    fun getFileBeingCurrentlyIndexed(): VirtualFile?
    fun <K> getAllKeys(indexId: ID<K, *>, project: Project): Collection<K>
    fun <K, V> processValues(indexId: ID<K, V>, dataKey: K, inFile: VirtualFile?, processor: (VirtualFile, V) -> Boolean, filter: GlobalSearchScope): Boolean

    companion object {
        @JvmStatic
        val instance: FileBasedIndexSupport
            get() {
                AppModeAssertions.assertBackend(true)
                return service<FileBasedIndexSupport>()
            }
    }
}
