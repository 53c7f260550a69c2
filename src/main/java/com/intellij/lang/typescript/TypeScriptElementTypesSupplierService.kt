/*
 * Provides a BasicElementTypeProvider by wrapping TypeScriptElementTypes' class in a new
 * BackendElementTypeMap on each get call.
 */
package com.intellij.lang.typescript

import com.intellij.lang.javascript.BackendElementTypeMap
import com.intellij.lang.javascript.BasicElementTypeProvider

class TypeScriptElementTypesSupplierService : BasicTypeScriptElementTypesSupplierService {
  override fun get(): BasicElementTypeProvider = BackendElementTypeMap(TypeScriptElementTypes::class)
}
