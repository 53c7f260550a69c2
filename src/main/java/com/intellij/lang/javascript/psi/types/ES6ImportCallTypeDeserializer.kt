/*
 * Singleton function that rebuilds an ES6ImportCallType by handing the type source and the
 * serialized-text iterator to its reading constructor.
 */
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.evaluable.ES6ImportCallType
import java.text.CharacterIterator

internal object ES6ImportCallTypeDeserializer : (JSTypeSource, CharacterIterator) -> ES6ImportCallType {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): ES6ImportCallType = ES6ImportCallType(source, iterator)
}
