/*
 * Declares the extra internal data a JSDoc tag definition carries: its symbol kind, the dialects
 * of its main name, synonyms mapped to their own dialect sets, and per-dialect documentation.
 */
package com.intellij.lang.javascript.psi.jsdoc.impl

import com.intellij.lang.javascript.psi.jsdoc.JSDocBlockTags
import com.intellij.lang.javascript.psi.jsdoc.JSDocTagDefinition
import com.intellij.polySymbols.PolySymbolQualifiedKind
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
interface JSDocTagInternalDefinition: JSDocTagDefinition {
  @ApiStatus.Internal
  val qualifiedKind: PolySymbolQualifiedKind

  /**
   * Each synonym becomes its own symbol name, filtered by its own dialect set.
   */
  @ApiStatus.Internal
  val synonymDialects: Map<String, Set<JSDocBlockTags.JSDocDialect>>

  @ApiStatus.Internal
  val dialects: Set<JSDocBlockTags.JSDocDialect>

  @ApiStatus.Internal
  fun getDocumentation(): Map<JSDocBlockTags.JSDocDialect, JSDocTagDocumentation>

  @ApiStatus.Internal
  data class JSDocTagDocumentation(internal val description: String? = null, internal val docUrl: String? = null)
}
