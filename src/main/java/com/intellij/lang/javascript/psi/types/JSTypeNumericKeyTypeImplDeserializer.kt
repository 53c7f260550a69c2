/*
 * Builds a JSTypeNumericKeyTypeImpl by passing the type source and the character iterator to its
 * constructor, nothing more.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSTypeNumericKeyTypeImplDeserializer : (JSTypeSource, CharacterIterator) -> JSTypeNumericKeyTypeImpl {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSTypeNumericKeyTypeImpl = JSTypeNumericKeyTypeImpl(source, iterator)
}
