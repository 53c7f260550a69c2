/*
 * Destructuring rest-property step, carrying the names to exclude from the rest.
 */
package com.intellij.lang.javascript.psi.util

class JSDestructuringContextRestProperty(val excludedNames: Set<String>) : JSDestructuringContextElement
