// Stand-in for the host platform: a source of symbols, asked for those of one kind.
package com.intellij.polySymbols.query

import com.intellij.model.Pointer
import com.intellij.polySymbols.PolySymbol
import com.intellij.polySymbols.PolySymbolQualifiedKind

interface PolySymbolScope {
  fun getSymbols(qualifiedKind: PolySymbolQualifiedKind): List<PolySymbol>

  fun createPointer(): Pointer<out PolySymbolScope>
}
