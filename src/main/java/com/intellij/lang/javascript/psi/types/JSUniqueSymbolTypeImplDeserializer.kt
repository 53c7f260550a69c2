/*
 * Builds a JSUniqueSymbolTypeImpl by passing the type source and character iterator to its
 * constructor.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSUniqueSymbolTypeImplDeserializer : (JSTypeSource, CharacterIterator) -> JSUniqueSymbolTypeImpl {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSUniqueSymbolTypeImpl = JSUniqueSymbolTypeImpl(source, iterator)
}
