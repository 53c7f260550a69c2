package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

/**
 * Builds a union type by reading its serialized member list from the iterator.
 */
internal object JSCompositeTypeImplDeserializer : (JSTypeSource, CharacterIterator) -> JSCompositeTypeImpl {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSCompositeTypeImpl = JSCompositeTypeImpl(source, iterator)
}
