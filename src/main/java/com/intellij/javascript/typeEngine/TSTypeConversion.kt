@file:JvmName("TSTypeConversion")

package com.intellij.javascript.typeEngine

import com.intellij.javascript.types.TSType
import com.intellij.lang.javascript.psi.JSRecordType
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.types.JSCompositeTypeImpl
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl
import com.intellij.lang.javascript.psi.types.JSIntersectionTypeImpl
import com.intellij.lang.javascript.psi.types.JSTypeBaseImpl
import com.intellij.lang.javascript.psi.types.JSTypeImpl
import com.intellij.lang.javascript.psi.types.typescript.TSIntersectionBackedByJSType
import com.intellij.lang.javascript.psi.types.typescript.TSObjectBackedByJSGenericType
import com.intellij.lang.javascript.psi.types.typescript.TSObjectBackedByJSRecordType
import com.intellij.lang.javascript.psi.types.typescript.TSObjectBackedByJSTypeImpl
import com.intellij.lang.javascript.psi.types.typescript.TSUnionBackedByJSType

/**
 * The type engine's view of this type: the type itself where it already is one, else a view backed by it;
 * null for types that have no such view.
 */
fun JSType.toTSType(): TSType? {
  // A type that already is a TSType is returned as it is, never wrapped again. A record type gets
  // a view only when it is also a JSTypeBaseImpl, which that view takes. Other record types and
  // all other types give null.
  return when (this) {
    is TSType -> this
    is JSCompositeTypeImpl -> TSUnionBackedByJSType(this)
    is JSIntersectionTypeImpl -> TSIntersectionBackedByJSType(this)
    is JSGenericTypeImpl -> TSObjectBackedByJSGenericType(this)
    is JSTypeImpl -> TSObjectBackedByJSTypeImpl(this)
    is JSRecordType -> if (this is JSTypeBaseImpl) TSObjectBackedByJSRecordType(this) else null
    else -> null
  }
}
