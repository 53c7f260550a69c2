/*
 * Singleton function that reads a JSArrayTypeImpl back from a type source and serialized text.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSArrayTypeImplDeserializer : (JSTypeSource, CharacterIterator) -> JSArrayTypeImpl {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSArrayTypeImpl = JSArrayTypeImpl(source, iterator)
}
