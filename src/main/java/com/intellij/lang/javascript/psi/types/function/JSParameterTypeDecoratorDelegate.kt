/*
 * Wraps another parameter decorator, keeping its name and its rest and optional flags but putting
 * jsType in place of its type. copyTypeHierarchy transforms only that type and builds a new
 * wrapper around the same delegate. getInferredType adds undefined to the type of optional
 * parameters.
 */
package com.intellij.lang.javascript.psi.types.function

import com.intellij.lang.javascript.psi.JSParameterTypeDecorator
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.JSTypeUtils
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardUtil
import com.intellij.util.Function

class JSParameterTypeDecoratorDelegate(delegate: JSParameterTypeDecorator, jsType: JSType?) : JSParameterTypeDecorator {
  val delegate: JSParameterTypeDecorator
  val jsType: JSType?
  override fun getName(): String? {
    return delegate.name
  }
  override fun isRest(): Boolean {
    return delegate.isRest
  }
  override fun isOptional(): Boolean {
    return delegate.isOptional
  }
  override fun getSimpleType(): JSType? {
    return jsType
  }
  override fun getTypeDecorator(): JSParameterTypeDecorator {
    return this
  }
  override fun isExplicitlyDeclared(): Boolean {
    // Counts as explicit when the replacement type has a strict source, and otherwise whenever the
    // delegate says it is explicit. A null jsType falls back to the delegate alone.
    return jsType != null && jsType.isSourceStrict() || delegate.isExplicitlyDeclared()
  }
  override fun getInferredType(): JSType? {
    val type = simpleType
    return if (isOptional()) JSTypeGuardUtil.wrapWithUndefined(type, null) else type
  }
  override fun copyTypeHierarchy(childTransform: Function<in JSType?, out JSType?>): JSParameterTypeDecorator {
    val newType = JSTypeUtils.transformTypeHierarchySafe(jsType, childTransform)
    // Kotlin == calls equals here, so an unchanged result returns this and no new wrapper is
    // created.
    if (newType == jsType) {
      return this
    }
    return JSParameterTypeDecoratorDelegate(delegate, newType)
  }
  init {
    this.delegate = delegate
    this.jsType = jsType
  }
}
