/*
 * Base for TypeScript object views over JavaScript types. The parent wrapper keeps the wrapped
 * type. Properties are recomputed on every read by turning the type's record form into symbols,
 * one per property signature.
 */
package com.intellij.lang.javascript.psi.types.typescript

import com.intellij.javascript.types.TSIndexInfo
import com.intellij.javascript.types.TSObjectType
import com.intellij.javascript.types.TSSignature
import com.intellij.javascript.types.TSSymbol
import com.intellij.lang.javascript.psi.types.JSTypeBaseImpl

abstract class TSObjectBackedByJSTypeBaseImpl<T : JSTypeBaseImpl>(jsType: T) : TSTypeFromJSType<T>(jsType), TSObjectType {
  override val aliasSymbol: TSSymbol? get() = TODO("Not yet implemented")

  override val properties: List<TSSymbol> get() = jsType.getTSSymbolProperties()

  override val callSignatures: List<TSSignature> get() = TODO("Not yet implemented")

  override val constructSignatures: List<TSSignature> get() = TODO("Not yet implemented")

  override val indexInfos: List<TSIndexInfo> get() = TODO("Not yet implemented")
}
