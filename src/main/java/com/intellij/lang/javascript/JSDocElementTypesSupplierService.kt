/*
 * Supplies JSDoc element types through a map built from JSDocTokenTypesImpl.
 */
package com.intellij.lang.javascript

class JSDocElementTypesSupplierService : BasicJSDocElementTypesSupplierService {
  override fun get(): BasicElementTypeProvider {
    return BackendElementTypeMap(JSDocTokenTypesImpl::class)
  }
}
