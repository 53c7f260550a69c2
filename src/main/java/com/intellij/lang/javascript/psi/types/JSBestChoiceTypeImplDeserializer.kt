/*
 * Singleton function that rebuilds a JSBestChoiceTypeImpl by passing a type source and a
 * serialized-text iterator to its reading constructor.
 */
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.evaluable.JSBestChoiceTypeImpl
import java.text.CharacterIterator

internal object JSBestChoiceTypeImplDeserializer : (JSTypeSource, CharacterIterator) -> JSBestChoiceTypeImpl {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSBestChoiceTypeImpl = JSBestChoiceTypeImpl(source, iterator)
}
