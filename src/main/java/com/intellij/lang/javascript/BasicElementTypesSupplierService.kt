package com.intellij.lang.javascript

/**
 * A service that supplies the element types of one holder; each dialect has its own service type.
 */
interface BasicElementTypesSupplierService {
  /**
   * BasicElementTypeFactory calls this once and keeps the result.
   */
  fun get(): BasicElementTypeProvider
}
