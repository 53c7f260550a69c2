package com.intellij.lang.javascript.psi.types.structure

/**
 * Represents a reference to a type within a type structure.
 */
interface JSTypeReference : JSTypeStructure {
  /**
   * True when the referenced type is primitive.
   */
  val isPrimitive: Boolean
}
