/*
 * Lists the four inline tags as enum entries and resolves a written name to one of them, to a
 * registered custom inline tag, or to a new custom definition. Matching works as for block tags: a
 * matcher over the tag name and synonym keys, tried on the name as given and in noDash() form,
 * with the first entry in declaration order winning. Unlike the block tags, no visit function is
 * attached, and every entry reports isInline true.
 */
package com.intellij.lang.javascript.psi.jsdoc

import com.intellij.lang.javascript.JSStringUtil
import com.intellij.lang.javascript.psi.jsdoc.JSDocBlockTags.JSDocDialect
import com.intellij.lang.javascript.psi.jsdoc.impl.JSDocCustomTags
import com.intellij.lang.javascript.psi.jsdoc.impl.JSDocTagInternalDefinition
import com.intellij.openapi.util.text.StringUtil
import com.intellij.polySymbols.PolySymbolQualifiedKind

/**
 * Kind reported by every entry below.
 */
val JSDOC_INLINE_TAGS: PolySymbolQualifiedKind = PolySymbolQualifiedKind.get(NAMESPACE_JSDOC, "inline-tags")

/**
 * The inline tags of JSDoc and its dialects, written in braces inside a description.
 */
enum class JSDocInlineTags(
  private val tagName: String,
  override val dialects: Set<JSDocDialect>,
  private val hasNamepath: Boolean,
  override val synonymDialects: Map<String, Set<JSDocDialect>> = emptyMap(),
) : JSDocTagInternalDefinition {
  // linkcode and linkplain are synonyms of link, so both resolve to LINK whatever dialects their
  // sets name; TSDoc lists link alone.
  LINK("link", setOf(JSDocDialect.JSDoc, JSDocDialect.JSDocTypeScript, JSDocDialect.TSDoc), true,
       mapOf("linkcode" to setOf(JSDocDialect.JSDoc, JSDocDialect.JSDocTypeScript),
             "linkplain" to setOf(JSDocDialect.JSDoc, JSDocDialect.JSDocTypeScript))),
  TUTORIAL("tutorial", setOf(JSDocDialect.JSDoc), true),
  INHERIT_DOC("inheritDoc", setOf(JSDocDialect.JSDoc, JSDocDialect.TSDoc), true),
  LABEL("label", setOf(JSDocDialect.TSDoc), false);

  private val canonical: String = StringUtil.toLowerCase(tagName.noDash().toString())

  // Built once from the synonym keys plus tagName; isSameName checks only this matcher, not the
  // dialects.
  private val matcher: CharSequenceContainer = (synonymDialects.keys + tagName).toCaseInsensitiveCharSequenceContainer()

  override val qualifiedKind: PolySymbolQualifiedKind
    get() = JSDOC_INLINE_TAGS

  override fun getName(): String = tagName

  override fun getCanonicalName(): String = canonical

  override fun getLabel(): String = StringUtil.capitalize(JSStringUtil.toKebabCase(tagName).replace('-', ' '))

  override fun isInline(): Boolean = true

  override fun isSameName(name: CharSequence): Boolean = matcher.contains(name) || matcher.contains(name.noDash())

  override fun showInQuickInfoDoc(): Boolean = true

  // Inline tags never take a type and always take a description; only the namepath flag varies,
  // and LABEL is the one entry without it.
  override fun hasType(): Boolean = false

  override fun hasNamepath(): Boolean = hasNamepath

  override fun hasDescription(): Boolean = true

  // Copies the synonym keys into a fresh list on each call.
  override fun getSynonyms(): List<String> = synonymDialects.keys.toList()

  override fun getDocumentation(): Map<JSDocDialect, JSDocTagInternalDefinition.JSDocTagDocumentation> = emptyMap()

  companion object {
    /**
     * The definition of the inline tag with the name or one of its synonyms; a tag that no
     * definition knows gets a definition of its own.
     */
    @JvmStatic
    fun definitionFor(name: CharSequence): JSDocTagDefinition {
      // First entry in declaration order whose matcher accepts the name wins.
      entries.firstOrNull { it.isSameName(name) }?.let { return it }
      val canonicalName = StringUtil.toLowerCase(name.noDash().toString())
      // The custom fallback passes true as a second argument, which the block-tag lookup leaves
      // out.
      return JSDocCustomTags.definitionForInlineTag(canonicalName) ?: JSDocCustomTagDefinition(name.toString(), true)
    }
  }
}
