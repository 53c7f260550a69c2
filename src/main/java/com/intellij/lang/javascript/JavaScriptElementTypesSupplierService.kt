/*
 * Supplies a new backend element type map built from JSElementTypesImpl on each call.
 */
package com.intellij.lang.javascript

internal class JavaScriptElementTypesSupplierService : BasicJavaScriptElementTypesSupplierService {
  override fun get(): BasicElementTypeProvider {
    return BackendElementTypeMap(JSElementTypesImpl::class)
  }
}
