/*
 * Destructuring step that selects the element at the given index.
 */
package com.intellij.lang.javascript.psi.util

class JSDestructuringContextIndexedAccess(val index: Int) : JSDestructuringContextElement
