/*
 * A JSDoc tag definition built from caller-supplied settings, whose flags are fixed at
 * construction and returned unchanged by the interface getters. The name is stored in camel case
 * for display, while a lowercased, dash-free canonical form taken from the raw name drives
 * matching, equality and hashing. Two definitions with the same canonical name and inline flag are
 * therefore equal even if label, synonyms or other flags differ.
 */
package com.intellij.lang.javascript.psi.jsdoc

import com.intellij.lang.javascript.JSStringUtil
import com.intellij.openapi.util.text.StringUtil
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Experimental
class JSDocCustomTagDefinition @JvmOverloads constructor(
  name: String,
  private val isInline: Boolean = false,
  private val showInQuickInfoDoc: Boolean = true,
  private val label: String = StringUtil.capitalize(JSStringUtil.toKebabCase(name).replace('-', ' ')),
  private val hasType: Boolean = false,
  private val hasNamepath: Boolean = false,
  private val hasDescription: Boolean = true,
  synonyms: List<String> = emptyList(),
) : JSDocTagDefinition {

  private val name: String = JSStringUtil.toCamelCase(name)
  private val canonicalName: String = StringUtil.toLowerCase(name.noDash().toString())
  private val synonyms: List<String> = synonyms

  override fun isInline(): Boolean =
    isInline

  /**
   * Dashes are stripped from the query and case is ignored, so "Type-Def" matches the canonical
   * "typedef".
   */
  override fun isSameName(name: CharSequence): Boolean =
    canonicalName.contentEquals(name.noDash(), true)

  override fun getName(): String =
    name

  override fun getCanonicalName(): String =
    canonicalName

  override fun getLabel(): String =
    label

  override fun showInQuickInfoDoc(): Boolean =
    showInQuickInfoDoc

  override fun hasType(): Boolean =
    hasType

  override fun hasNamepath(): Boolean =
    hasNamepath

  override fun hasDescription(): Boolean =
    hasDescription

  override fun getSynonyms(): List<String> =
    synonyms

  override fun equals(other: Any?): Boolean =
    other is JSDocCustomTagDefinition
    && other.isInline == isInline
    && other.canonicalName == canonicalName

  override fun hashCode(): Int =
    canonicalName.hashCode()

  override fun toString(): String = "$name <$canonicalName>"
}
