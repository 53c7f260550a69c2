/*
 * Builds a JSVoidType by passing the type source and the character iterator to its constructor.
 */
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.primitives.JSVoidType
import java.text.CharacterIterator

internal object JSVoidTypeDeserializer : (JSTypeSource, CharacterIterator) -> JSVoidType {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSVoidType = JSVoidType(source, iterator)
}
