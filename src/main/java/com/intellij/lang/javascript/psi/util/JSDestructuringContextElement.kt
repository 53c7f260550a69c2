package com.intellij.lang.javascript.psi.util

/**
 * Sealed, so the only kinds are the property, indexed-access and rest-property elements.
 */
sealed interface JSDestructuringContextElement
