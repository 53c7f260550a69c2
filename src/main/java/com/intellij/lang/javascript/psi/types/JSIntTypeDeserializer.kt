/*
 * Adapts the stream-reading JSIntType constructor to a function of type source and character
 * iterator.
 */
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.primitives.JSIntType
import java.text.CharacterIterator

internal object JSIntTypeDeserializer : (JSTypeSource, CharacterIterator) -> JSIntType {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSIntType = JSIntType(source, iterator)
}
