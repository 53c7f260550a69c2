/*
 * Singleton function that reads a boolean literal type back from serialized text, including its
 * literal and widening flag.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSBooleanLiteralTypeImplDeserializer : (JSTypeSource, CharacterIterator) -> JSBooleanLiteralTypeImpl {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSBooleanLiteralTypeImpl = JSBooleanLiteralTypeImpl(source, iterator)
}
