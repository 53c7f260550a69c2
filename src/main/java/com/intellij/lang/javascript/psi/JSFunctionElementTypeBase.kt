package com.intellij.lang.javascript.psi

/**
 * Base of the element types of function declarations, expressions and properties.
 */
abstract class JSFunctionElementTypeBase<in T : JSFunction?>(debugName: String) : JSElementType<T>(debugName)
