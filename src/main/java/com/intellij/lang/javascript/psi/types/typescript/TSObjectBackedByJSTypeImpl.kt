/*
 * Views a JavaScript type implementation as a TypeScript object type.
 */
package com.intellij.lang.javascript.psi.types.typescript

import com.intellij.lang.javascript.psi.types.JSTypeImpl

class TSObjectBackedByJSTypeImpl(jsType: JSTypeImpl) : TSObjectBackedByJSTypeBaseImpl<JSTypeImpl>(jsType)
