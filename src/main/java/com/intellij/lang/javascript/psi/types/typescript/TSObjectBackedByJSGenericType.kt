/*
 * Views a JavaScript generic type as a TypeScript object type.
 */
package com.intellij.lang.javascript.psi.types.typescript

import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl

class TSObjectBackedByJSGenericType(jsType: JSGenericTypeImpl) : TSObjectBackedByJSTypeBaseImpl<JSGenericTypeImpl>(jsType)
