/*
 * Models one JSDoc tag name, either a definition's own name or one of its synonyms, as a poly
 * symbol. Its dialects are narrowed so that ASDoc and the other dialects never mix. The chosen
 * dialect decides the origin and which documentation entry is shown. The dialect list sets the
 * priority. The companion builds the quick-doc page: signature, markdown description, dialect,
 * aliases and other supporting dialects.
 */
package com.intellij.lang.javascript.psi.jsdoc.impl

import com.intellij.lang.documentation.QuickDocHighlightingHelper.appendStyledSignatureFragment
import com.intellij.lang.documentation.QuickDocHighlightingHelper.getStyledFragment
import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.highlighting.JSHighlighter.JS_DOC_TAG
import com.intellij.lang.javascript.highlighting.JSHighlighter.JS_KEYWORD
import com.intellij.lang.javascript.psi.jsdoc.JSDOC_BLOCK_TAGS
import com.intellij.lang.javascript.psi.jsdoc.JSDocBlockTags.JSDocDialect
import com.intellij.markdown.utils.doc.DocMarkdownToHtmlConverter
import com.intellij.model.Pointer
import com.intellij.openapi.project.Project
import com.intellij.platform.backend.documentation.DocumentationTarget
import com.intellij.polySymbols.PolySymbol
import com.intellij.polySymbols.PolySymbol.Priority
import com.intellij.polySymbols.PolySymbolOrigin
import com.intellij.polySymbols.PolySymbolQualifiedKind
import com.intellij.polySymbols.documentation.PolySymbolDocumentationBuilder
import com.intellij.polySymbols.documentation.PolySymbolDocumentationTarget
import com.intellij.psi.PsiElement
import org.jetbrains.annotations.ApiStatus
import kotlin.LazyThreadSafetyMode

@ApiStatus.Internal
class JSDocTagSymbol(
  private val project: Project,
  override val name: String,
  private val definition: JSDocTagInternalDefinition,
  internal val preferredDialect: JSDocDialect,
) : PolySymbol {

  /**
   * The definition's own name takes the definition's dialects. A synonym takes its mapped
   * dialects, or none when the synonym has no entry.
   */
  private val dialects: List<JSDocDialect> = if (definition.name == name) {
    definition.dialects.filter { filterDialect(it) }
  }
  else {
    definition.synonymDialects[name]?.filter { filterDialect(it) } ?: emptyList()
  }

  // The preferred dialect wins, otherwise the first supported one in declaration order
  private val dialect: JSDocDialect? = listOf(preferredDialect, *JSDocDialect.values()).firstOrNull { it in dialects }

  /**
   * Read from the definition on every access rather than cached.
   */
  private val tagDocumentation get() = definition.getDocumentation()[dialect]

  override val qualifiedKind: PolySymbolQualifiedKind
    get() = definition.qualifiedKind

  override val origin: PolySymbolOrigin
    get() = dialect?.origin ?: PolySymbolOrigin.empty()

  override val priority: Priority
    get() = when {
      // For example, with preferred dialect A, dialects [B] give LOW, [A, B] give HIGH and []
      // gives LOWEST.
      dialects.isEmpty() -> Priority.LOWEST
      dialects.contains(preferredDialect) -> Priority.HIGH
      else -> Priority.LOW
    }

  override fun getDocumentationTarget(location: PsiElement?): DocumentationTarget =
    PolySymbolDocumentationTarget.create(this, location) { builder, symbol, _ ->
      buildDoc(builder, symbol)
    }

  /**
   * A hard pointer returns this same instance, not a re-resolved one.
   */
  override fun createPointer(): Pointer<out JSDocTagSymbol> = Pointer.hardPointer(this)

  // ASDoc tags are kept apart from the other dialects
  private fun filterDialect(dialect: JSDocDialect): Boolean =
    if (preferredDialect == JSDocDialect.ASDoc)
      dialect == JSDocDialect.ASDoc
    else
      dialect != JSDocDialect.ASDoc

  /**
   * Lists the other names of the same tag. For the definition name, these are all its synonyms.
   * For a synonym, they are the remaining synonyms plus the definition's name, leaving itself out.
   * Names whose filtered dialect set is empty are dropped. PUBLICATION mode lets concurrent
   * callers compute it, and the first published result is kept.
   */
  private val synonyms: Map<String, Set<JSDocDialect>> by lazy(LazyThreadSafetyMode.PUBLICATION) {
    (if (definition.name == name) definition.synonymDialects
    else definition.synonymDialects - name + (definition.name to definition.dialects))
      .asSequence()
      .mapNotNull { (name, dialects) ->
        dialects.filter { filterDialect(it) }.toSet()
          .takeIf { it.any() }
          ?.let { name to it }
      }
      .toMap()
  }

  companion object {

    private fun buildDoc(builder: PolySymbolDocumentationBuilder, symbol: JSDocTagSymbol) {
      // The signature reads "block tag @name" for block tags and "inline tag @name" for everything
      // else.
      var definition = StringBuilder()
        .appendStyledSignatureFragment(if (symbol.qualifiedKind == JSDOC_BLOCK_TAGS) "block tag" else "inline tag", JS_KEYWORD)
        .append(" ")
        .appendStyledSignatureFragment("@" + symbol.name, JS_DOC_TAG)
        .toString()
      builder.definition = definition

      val documentation = symbol.tagDocumentation
      // With no documentation entry, both description and URL become null.
      builder.description = documentation?.description?.let { DocMarkdownToHtmlConverter.convert(symbol.project, it, null) }
      builder.docUrl = documentation?.docUrl
      symbol.dialect?.let {
        builder.descriptionSections[JavaScriptBundle.message("js.documentation.jsdoc.dialect")] =
          "<icon src='${it.iconPath}'/>&nbsp;${it.displayName}"
      }
      // Each alias is shown as a styled tag with its dialect icons, joined with word-break hints.
      if (symbol.synonyms.any()) {
        builder.descriptionSections[JavaScriptBundle.message("js.documentation.jsdoc.aliases")] =
          symbol.synonyms.entries.joinToString(", <wbr>") { aliasLabel(it) }
      }
      // The "supported also by" section is skipped for ASDoc. Otherwise it lists the dialects
      // other than the chosen one. The sort key is each enum's offset from the preferred dialect,
      // which keeps declaration order. The section is left out when nothing remains.
      if (symbol.preferredDialect != JSDocDialect.ASDoc) {
        symbol.dialects
          .filter { it != symbol.dialect }
          .sortedBy { it.compareTo(symbol.preferredDialect) }
          .takeIf { it.any() }
          ?.let {
            builder.descriptionSections[JavaScriptBundle.message("js.documentation.jsdoc.supported-also-by")] =
              it.joinToString(", <wbr>") { "<icon src='${it.iconPath}'/>&nbsp;${it.displayName}" }
          }
      }
    }

    private fun aliasLabel(alias: Map.Entry<String, Set<JSDocDialect>>): String {
      // For example, an alias "x" in two dialects renders as styled @x followed by two icons in
      // parentheses.
      return "${getStyledFragment("@${alias.key}", JS_DOC_TAG)}&nbsp;(${alias.value.joinToString(",&nbsp;") { "<icon src='${it.iconPath}'/>" }})"
    }

  }

}
