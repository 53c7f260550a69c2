/*
 * Exposes a JavaScript intersection type through the TypeScript intersection interface, reusing
 * the shared union-or-intersection wrapper.
 */
package com.intellij.lang.javascript.psi.types.typescript

import com.intellij.javascript.types.TSIntersectionType
import com.intellij.lang.javascript.psi.types.JSIntersectionTypeImpl

internal class TSIntersectionBackedByJSType(
  jsType: JSIntersectionTypeImpl
) : TSUnionOrIntersectionBackedByJSType<JSIntersectionTypeImpl>(jsType), TSIntersectionType
