package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.primitives.JSBooleanTypeImpl
import java.text.CharacterIterator

/**
 * Singleton function that rebuilds a JSBooleanTypeImpl by passing a type source and a
 * serialized-text iterator to its reading constructor.
 */
internal object JSBooleanTypeImplDeserializer : (JSTypeSource, CharacterIterator) -> JSBooleanTypeImpl {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSBooleanTypeImpl = JSBooleanTypeImpl(source, iterator)
}
