package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

/**
 * Reads one JSTypeofTypeImpl from serialized text by passing both arguments to its constructor.
 */
internal object JSTypeofTypeImplDeserializer : (JSTypeSource, CharacterIterator) -> JSTypeofTypeImpl {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSTypeofTypeImpl = JSTypeofTypeImpl(source, iterator)
}
