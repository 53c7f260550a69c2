package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

/**
 * Rebuilds a generic parameter from serialized text through its reading constructor.
 */
internal object JSGenericParameterImplDeserializer : (JSTypeSource, CharacterIterator) -> JSGenericParameterImpl {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSGenericParameterImpl = JSGenericParameterImpl(source, iterator)
}
