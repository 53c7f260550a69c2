/*
 * A signature's parameters, given as symbols, and its return type, which may be null.
 */
package com.intellij.javascript.types

interface TSSignature {
  val parameters: List<TSSymbol>

  val resolvedReturnType: TSType?
}
