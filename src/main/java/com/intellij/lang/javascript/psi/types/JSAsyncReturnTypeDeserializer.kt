/*
 * Singleton function that reads a JSAsyncReturnType back from a type source and serialized text.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSAsyncReturnTypeDeserializer : (JSTypeSource, CharacterIterator) -> JSAsyncReturnType {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSAsyncReturnType = JSAsyncReturnType(source, iterator)
}
