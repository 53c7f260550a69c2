/*
 * Exposes a composite JSType as a TS union or intersection. Member types are converted one by one,
 * and properties come from the composite's own TS symbol list.
 */
package com.intellij.lang.javascript.psi.types.typescript

import com.intellij.javascript.typeEngine.toTSType
import com.intellij.javascript.types.TSSymbol
import com.intellij.javascript.types.TSType
import com.intellij.javascript.types.TSUnionOrIntersectionType
import com.intellij.lang.javascript.psi.types.JSCompositeTypeBaseImpl

internal abstract class TSUnionOrIntersectionBackedByJSType<T : JSCompositeTypeBaseImpl>(jsType: T) : TSTypeFromJSType<T>(jsType), TSUnionOrIntersectionType {
  override fun getTypes(): List<TSType> {
    // Members with no TS conversion are dropped, so this list can be shorter than jsType.types.
    return jsType.types.mapNotNull { it.toTSType() }
  }

  override fun getProperties(): List<TSSymbol> {
    return jsType.getTSSymbolProperties()
  }
}
