/*
 * Rebuilds a JSPrimitiveArrayType from serialized text by handing the type source and the iterator
 * to its reading constructor.
 */
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveArrayType
import java.text.CharacterIterator

internal object JSPrimitiveArrayTypeDeserializer : (JSTypeSource, CharacterIterator) -> JSPrimitiveArrayType {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSPrimitiveArrayType = JSPrimitiveArrayType(source, iterator)
}
