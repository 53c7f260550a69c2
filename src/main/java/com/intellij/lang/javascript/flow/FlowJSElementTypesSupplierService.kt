/*
 * Backs BasicFlowJSElementTypesSupplierService with a BackendElementTypeMap over
 * FlowJSElementTypesImpl, creating a new map on each get call.
 */
package com.intellij.lang.javascript.flow

import com.intellij.lang.javascript.BackendElementTypeMap
import com.intellij.lang.javascript.BasicElementTypeProvider

internal class FlowJSElementTypesSupplierService : BasicFlowJSElementTypesSupplierService {
  override fun get(): BasicElementTypeProvider = BackendElementTypeMap(FlowJSElementTypesImpl::class)
}
