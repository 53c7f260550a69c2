/*
 * Marks a union view over a JSCompositeTypeImpl as a TSUnionType, inheriting member and property
 * listing.
 */
package com.intellij.lang.javascript.psi.types.typescript

import com.intellij.javascript.types.TSUnionType
import com.intellij.lang.javascript.psi.types.JSCompositeTypeImpl

internal class TSUnionBackedByJSType(jsType: JSCompositeTypeImpl) : TSUnionOrIntersectionBackedByJSType<JSCompositeTypeImpl>(jsType), TSUnionType
