/*
 * Singleton function that reads a bigint literal type back from serialized text, including its
 * value and widening flag.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSBigIntLiteralTypeImplDeserializer : (JSTypeSource, CharacterIterator) -> JSBigIntLiteralTypeImpl {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSBigIntLiteralTypeImpl = JSBigIntLiteralTypeImpl(source, iterator)
}
