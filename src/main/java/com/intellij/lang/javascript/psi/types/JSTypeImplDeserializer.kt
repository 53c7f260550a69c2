/*
 * Builds a JSTypeImpl by passing the type source and character iterator to its constructor.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSTypeImplDeserializer : (JSTypeSource, CharacterIterator) -> JSTypeImpl {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSTypeImpl = JSTypeImpl(source, iterator)
}
