package com.intellij.lang.javascript.psi.types.structure

/**
 * An abstract representation of a type structure.
 */
interface JSTypeStructure
