/*
 * Supplies JSDoc block and inline tag symbols to symbol queries made at JSDoc tag elements,
 * filtered by the documentation dialect in effect there. The registrar gives each such element a
 * scope keyed by its project and detected dialect. The scope builds the symbols from every block
 * and inline tag definition, counting each synonym as well as the main name. They are built once
 * and cached indefinitely.
 */
package com.intellij.lang.javascript.psi.jsdoc.impl

import com.intellij.lang.javascript.DialectDetector
import com.intellij.lang.javascript.psi.jsdoc.JSDOC_BLOCK_TAGS
import com.intellij.lang.javascript.psi.jsdoc.JSDOC_INLINE_TAGS
import com.intellij.lang.javascript.psi.jsdoc.JSDocBlockTags
import com.intellij.lang.javascript.psi.jsdoc.JSDocInlineTag
import com.intellij.lang.javascript.psi.jsdoc.JSDocInlineTags
import com.intellij.lang.javascript.psi.jsdoc.JSDocTag
import com.intellij.model.Pointer
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ModificationTracker
import com.intellij.openapi.util.UserDataHolder
import com.intellij.polySymbols.PolySymbol
import com.intellij.polySymbols.PolySymbolQualifiedKind
import com.intellij.polySymbols.context.PolyContext
import com.intellij.polySymbols.query.PolySymbolQueryScopeContributor
import com.intellij.polySymbols.query.PolySymbolQueryScopeProviderRegistrar
import com.intellij.polySymbols.utils.PolySymbolScopeWithCache
import com.intellij.psi.PsiElement

internal class JSDocSymbolQueryScopeContributor : PolySymbolQueryScopeContributor {

  override fun registerProviders(registrar: PolySymbolQueryScopeProviderRegistrar) {
    // Each provided scope is built for the tag element's project and the dialect detected at that
    // element.
    registrar.forPsiLocations(JSDocTag::class.java, JSDocInlineTag::class.java)
      .contributeScopeProvider { JSDocTagsScope(it.project, it.detectJSDocDialect()) }
  }

  /**
   * [JSDocBlockTags.JSDocDialect.ASDoc] has priority over all other dialects.
   */
  private fun PsiElement.detectJSDocDialect(): JSDocBlockTags.JSDocDialect {
    return when {
      // ActionScript is checked first, so a "jsdoc-dialect" context value never overrides ASDoc;
      // unknown or absent values fall back to plain JSDoc.
      DialectDetector.isActionScript(this) -> JSDocBlockTags.JSDocDialect.ASDoc
      else -> when (PolyContext.get("jsdoc-dialect", this)) {
        "tsdoc" -> JSDocBlockTags.JSDocDialect.TSDoc
        "jsdoc-closure" -> JSDocBlockTags.JSDocDialect.JSDocClosure
        "jsdoc-typescript" -> JSDocBlockTags.JSDocDialect.JSDocTypeScript
        else -> JSDocBlockTags.JSDocDialect.JSDoc
      }
    }
  }

  private class JSDocTagsScope(project: Project, dialect: JSDocBlockTags.JSDocDialect) :
    PolySymbolScopeWithCache<Project, JSDocBlockTags.JSDocDialect>(null, project, project as UserDataHolder, dialect) {
    override fun initialize(consumer: (PolySymbol) -> Unit, cacheDependencies: MutableSet<Any>) {
      // In ASDoc mode only names whose dialect set contains ASDoc are kept; otherwise a name is
      // dropped only when ASDoc is its sole dialect, e.g. {ASDoc} is dropped but {ASDoc, JSDoc} is
      // kept.
      val acceptDocumentation = if (JSDocBlockTags.JSDocDialect.ASDoc == key) {
        { dialects: Set<JSDocBlockTags.JSDocDialect> ->
          dialects.contains(JSDocBlockTags.JSDocDialect.ASDoc)
        }
      }
      else {
        { dialects: Set<JSDocBlockTags.JSDocDialect> ->
          !dialects.contains(JSDocBlockTags.JSDocDialect.ASDoc) || dialects.size > 1
        }
      }

      (JSDocBlockTags.entries.asSequence<JSDocTagInternalDefinition>() + JSDocInlineTags.entries)
        .flatMap { definition ->
          (definition.synonymDialects + (definition.name to definition.dialects))
            .filter { acceptDocumentation(it.value) }
            .map {
              // Map addition puts the main name last, so if a synonym shares the main name, the
              // definition's own dialect set replaces the synonym's.
              definition to it
            }
        }
        .forEach { (definition, entry) ->
          try {
            // A failure for one name is logged and skipped, so the remaining tags are still
            // emitted.
            consumer(JSDocTagSymbol(project, entry.key, definition, key))
          }
          catch (expected: RuntimeException) {
            Logger.getInstance(JSDocTagsScope::class.java).error("Error for " + entry.key, expected)
          }
        }

      // JSDoc tags do not change, so caching can be indefinite
      cacheDependencies.add(ModificationTracker.NEVER_CHANGED)
    }

    override fun provides(qualifiedKind: PolySymbolQualifiedKind): Boolean =
      qualifiedKind == JSDOC_BLOCK_TAGS || qualifiedKind == JSDOC_INLINE_TAGS

    /**
     * The pointer holds this scope instance directly rather than re-resolving it.
     */
    override fun createPointer(): Pointer<JSDocTagsScope> = Pointer.hardPointer(this)
  }
}
