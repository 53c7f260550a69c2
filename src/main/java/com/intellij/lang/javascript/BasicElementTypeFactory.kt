package com.intellij.lang.javascript

import com.intellij.openapi.application.ApplicationManager
import com.intellij.psi.tree.IElementType
import kotlin.reflect.KClass
import kotlin.reflect.KProperty

/**
 * Resolves element types by name through the provider of the given supplier service. As a property
 * delegate it looks the type up by the upper snake case form of the property name.
 */
class BasicElementTypeFactory(private val supplierClass: KClass<out BasicElementTypesSupplierService>) {
  /**
   * Lazy: the service is fetched on the first lookup and the provider is kept for all later ones;
   * a missing service throws IllegalStateException.
   */
  private val provider: BasicElementTypeProvider by lazy {
    val supplier = ApplicationManager.getApplication().getService(supplierClass.java)
                   ?: error("No service registered for ${supplierClass.java.name}")
    supplier.get()
  }

  fun getElementType(name: String): IElementType =
    provider.getElementType(name) ?: error("No element type $name supplied by ${supplierClass.java.name}")

  /**
   * An underscore goes before each capital that follows a lowercase letter or digit, then
   * uppercase() is locale independent: jsxElement gives JSX_ELEMENT, es6Class gives ES6_CLASS,
   * jsxHTMLTag gives JSX_HTMLTAG.
   */
  operator fun getValue(thisRef: Any?, property: KProperty<*>): IElementType =
    getElementType(property.name.replace(Regex("(?<=[a-z0-9])(?=[A-Z])"), "_").uppercase())
}
