/*
 * Singleton function that rebuilds a JSBigIntTypeImpl by passing a type source and a
 * serialized-text iterator to its reading constructor.
 */
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.primitives.JSBigIntTypeImpl
import java.text.CharacterIterator

internal object JSBigIntTypeImplDeserializer : (JSTypeSource, CharacterIterator) -> JSBigIntTypeImpl {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSBigIntTypeImpl = JSBigIntTypeImpl(source, iterator)
}
