/*
 * Declares a file-based index from a name to the implicit-element proxies of one file. For each
 * file it picks the custom indexer of the file's dialect, lets that indexer fill a fresh content
 * builder, and stores what the builder collected.
 */
package com.intellij.lang.javascript.index

import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory
import com.intellij.util.indexing.DataIndexer
import com.intellij.util.indexing.FileBasedIndex
import com.intellij.util.indexing.FileBasedIndexExtension
import com.intellij.util.indexing.FileContent
import com.intellij.util.indexing.ID

/**
 * The implicit elements of each file by name, as the custom indexer of the file's dialect collects them.
 */
class JSImplicitElementsIndex : FileBasedIndexExtension<String, Collection<JSElementProxy>>() {
  override fun getName(): ID<String, Collection<JSElementProxy>> = JSIndexKeys.JS_IMPLICIT_ELEMENTS_INDEX_ID

  /**
   * Only files that JSIndexInputFilter accepts are indexed.
   */
  override fun getInputFilter(): FileBasedIndex.InputFilter = JSIndexInputFilter

  override fun getIndexer(): DataIndexer<String, Collection<JSElementProxy>, FileContent> = DataIndexer { content ->
    val builder = JSIndexContentBuilder()
    JSDialectSpecificHandlersFactory.forElement(content.psiFile).createCustomIndexer(content.psiFile, builder).buildIndex()
    builder.implicitElements
  }
}
