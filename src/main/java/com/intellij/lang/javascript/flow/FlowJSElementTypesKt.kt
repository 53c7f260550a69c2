/*
 * Exposes flowJSElementTypes, an object built on first access. Each of its properties delegates to
 * a BasicElementTypeFactory created for BasicFlowJSElementTypesSupplierService.
 */
package com.intellij.lang.javascript.flow

import com.intellij.lang.javascript.BasicElementTypeFactory

/**
 * lazy uses Kotlin's default synchronized mode, so concurrent first reads build the factory and
 * the object only once.
 */
private val flowJSElementTypesDelegate = lazy {
  val elementTypesProvider = BasicElementTypeFactory(BasicFlowJSElementTypesSupplierService::class)

  // each element type is looked up by the upper snake case form of the property name
  object : FlowJSElementTypesInterface {
    override val objectTypeSpread by elementTypesProvider
    override val typePredicate by elementTypesProvider
    override val typeCast by elementTypesProvider
    override val maybeType by elementTypesProvider
    override val flowFunctionSignature by elementTypesProvider
    override val flowFunctionType by elementTypesProvider
    override val flowJsFunction by elementTypesProvider
    override val flowJsFunctionExpression by elementTypesProvider
    override val flowJsClass by elementTypesProvider
    override val flowJsClassExpression by elementTypesProvider
    override val flowModule by elementTypesProvider
    override val declareExportDeclaration by elementTypesProvider
  }
}

/**
 * A read such as flowJSElementTypes.typeCast first forces the lazy object, then asks the factory
 * delegate for that property.
 */
val flowJSElementTypes: FlowJSElementTypesInterface by flowJSElementTypesDelegate
