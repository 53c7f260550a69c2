package com.intellij.lang.javascript.psi.util

/**
 * Element taken from a destructuring pattern by its property name.
 */
class JSDestructuringContextProperty(val name: String) : JSDestructuringContextElement
