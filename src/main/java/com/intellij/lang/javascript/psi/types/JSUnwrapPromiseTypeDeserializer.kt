/*
 * Builds a JSUnwrapPromiseType by passing the type source and the character iterator to its
 * constructor.
 */
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.evaluable.JSUnwrapPromiseType
import java.text.CharacterIterator

internal object JSUnwrapPromiseTypeDeserializer : (JSTypeSource, CharacterIterator) -> JSUnwrapPromiseType {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSUnwrapPromiseType = JSUnwrapPromiseType(source, iterator)
}
