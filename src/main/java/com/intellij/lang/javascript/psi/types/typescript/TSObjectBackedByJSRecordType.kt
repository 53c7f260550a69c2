/*
 * Views any JavaScript base type as a TypeScript object type.
 */
package com.intellij.lang.javascript.psi.types.typescript

import com.intellij.lang.javascript.psi.types.JSTypeBaseImpl

class TSObjectBackedByJSRecordType(type: JSTypeBaseImpl) : TSObjectBackedByJSTypeBaseImpl<JSTypeBaseImpl>(type)
