/*
 * Lists a JavaScript type's record properties as TypeScript symbols, one wrapper per property
 * signature, in record order.
 */
@file:JvmName("TSObjectBackedByJSTypeBaseImplKt")

package com.intellij.lang.javascript.psi.types.typescript

import com.intellij.javascript.types.TSSymbol
import com.intellij.lang.javascript.psi.types.JSTypeBaseImpl

internal fun JSTypeBaseImpl.getTSSymbolProperties(): List<TSSymbol> {
  return asRecordType().properties.map { TSSymbolBackedByPropertySignature(it) }
}
