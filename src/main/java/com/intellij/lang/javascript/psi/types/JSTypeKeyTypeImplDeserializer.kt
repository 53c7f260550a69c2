/*
 * Builds a JSTypeKeyTypeImpl by passing the type source and the character iterator to its
 * constructor.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSTypeKeyTypeImplDeserializer : (JSTypeSource, CharacterIterator) -> JSTypeKeyTypeImpl {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSTypeKeyTypeImpl = JSTypeKeyTypeImpl(source, iterator)
}
