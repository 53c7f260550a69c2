package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

/**
 * Builds a contextual type by reading its serialized range from the iterator.
 */
internal object JSContextualTypeOfImplDeserializer : (JSTypeSource, CharacterIterator) -> JSContextualTypeOfImpl {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSContextualTypeOfImpl = JSContextualTypeOfImpl(source, iterator)
}
