/*
 * Gathers the JSDoc tag definitions that registered extension handlers contribute into one cached
 * TagsInfo, and answers block and inline tag queries from it. The info getter builds the cache on
 * first use from every handler, and the listener added in init clears it when the extensions
 * change, so the next query rebuilds it. Name checks strip a dash with noDash and test
 * case-insensitive containers that hold canonical names and synonyms. Definition lookups first
 * turn a synonym into its canonical name.
 */
package com.intellij.lang.javascript.psi.jsdoc.impl

import com.intellij.lang.javascript.psi.jsdoc.CharSequenceContainer
import com.intellij.lang.javascript.psi.jsdoc.JSDocCustomTagsHandler
import com.intellij.lang.javascript.psi.jsdoc.JSDocTagDefinition
import com.intellij.lang.javascript.psi.jsdoc.noDash
import com.intellij.lang.javascript.psi.jsdoc.toCaseInsensitiveCharSequenceContainer
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.util.containers.CollectionFactory
import org.jetbrains.annotations.ApiStatus
import kotlin.jvm.JvmField

@ApiStatus.Internal
object JSDocCustomTags {

  @JvmField
  val EP_NAME: ExtensionPointName<JSDocCustomTagsHandlerEP> = ExtensionPointName("JavaScript.jsDocCustomTagsHandler")

  // Reset whenever the set of registered handlers changes
  @Volatile
  private var infoCache: TagsInfo? = null

  init {
    // Only nulls the cache; the next read of info rebuilds it from the current extension list.
    EP_NAME.addChangeListener({ infoCache = null }, null)
  }

  private val info: TagsInfo
    get() {
      // Two threads that find the cache empty may each build a TagsInfo. Because the field is
      // volatile, whichever write lands last is the one later readers see.
      infoCache?.let { return it }
      // If two handlers supply equal definitions, toMap keeps the later pair, so the handler that
      // comes later in the extension list wins.
      return TagsInfo(
        EP_NAME.extensionList
          .asSequence()
          .map { it.handler }
          .flatMap { handler ->
            handler.customTagsDefinitions.map { Pair(it, handler) }
          }
          .toMap()
      ).also { infoCache = it }
    }

  fun getHandler(definition: JSDocTagDefinition): JSDocCustomTagsHandler? =
    info.tags2Handlers[definition]

  fun isKnownBlockTag(tagName: CharSequence): Boolean =
    tagName.noDash() in info.blockKnownTags

  /**
   * A synonym is replaced by its canonical name, and any other name is looked up unchanged. The
   * synonym map ignores case, but blockTags is a plain map, so the final lookup is case-sensitive
   * and an unknown name gives null.
   */
  fun definitionForBlockTag(canonicalName: String): JSDocTagDefinition? =
    info.blockSynonymsMap.getOrDefault(canonicalName, canonicalName).let { info.blockTags[it] }

  fun isTypeAllowedForBlockTag(tagName: CharSequence): Boolean =
    tagName.noDash() in info.blockTypeAllowed

  fun isNamepathAllowedForBlockTag(tagName: CharSequence): Boolean =
    tagName.noDash() in info.blockNamepathAllowed

  fun isDescriptionAllowedForBlockTag(tagName: CharSequence): Boolean =
    tagName.noDash() in info.blockDescriptionAllowed

  fun isKnownInlineTag(tagName: CharSequence): Boolean =
    tagName.noDash() in info.inlineKnownTags

  fun definitionForInlineTag(canonicalName: String): JSDocTagDefinition? =
    info.inlineSynonymsMap.getOrDefault(canonicalName, canonicalName).let { info.inlineTags[it] }

  fun isNamepathAllowedForInlineTag(tagName: CharSequence): Boolean =
    tagName.noDash() in info.inlineNamepathAllowed


  /**
   * Each definition that passes the filter adds its synonyms and its map key. For example,
   * canonical name "a" with synonym "b" adds both.
   */
  private fun mapToSet(map: Map<String, JSDocTagDefinition>,
                       filter: (JSDocTagDefinition) -> Boolean): CharSequenceContainer =
    map
      .asSequence()
      .filter { filter(it.value) }
      .flatMap { it.value.synonyms + it.key }
      .toList()
      .toCaseInsensitiveCharSequenceContainer()

  /**
   * Definitions are split into block and inline by isInline. When two share a canonical name,
   * associateBy keeps the last one.
   */
  private class TagsInfo(val tags2Handlers: Map<JSDocTagDefinition, JSDocCustomTagsHandler>) {
    val blockTags: Map<String, JSDocTagDefinition> = tags2Handlers.keys
      .filter { !it.isInline }
      .associateBy { it.canonicalName }
    val inlineTags: Map<String, JSDocTagDefinition> = tags2Handlers.keys
      .filter { it.isInline }
      .associateBy { it.canonicalName }
    val blockKnownTags: CharSequenceContainer = mapToSet(blockTags) { true }
    // Maps each synonym to its canonical name, ignoring case. A synonym shared by two definitions
    // keeps the later mapping.
    val blockSynonymsMap: Map<CharSequence, String> =
      blockTags.entries
        .flatMap { e -> e.value.synonyms.map { synonym -> Pair(synonym, e.key) } }
        .toMap(CollectionFactory.createCharSequenceMap(false))
    val blockTypeAllowed: CharSequenceContainer = mapToSet(blockTags) { it.hasType() }
    val blockNamepathAllowed: CharSequenceContainer = mapToSet(blockTags) { it.hasNamepath() }
    val blockDescriptionAllowed: CharSequenceContainer = mapToSet(blockTags) { it.hasDescription() }
    val inlineKnownTags: CharSequenceContainer = mapToSet(inlineTags) { true }
    val inlineSynonymsMap: Map<CharSequence, String> =
      inlineTags.entries
        .flatMap { e -> e.value.synonyms.map { synonym -> Pair(synonym, e.key) } }
        .toMap(CollectionFactory.createCharSequenceMap(false))
    val inlineNamepathAllowed: CharSequenceContainer = mapToSet(inlineTags) { it.hasNamepath() }
  }
}
