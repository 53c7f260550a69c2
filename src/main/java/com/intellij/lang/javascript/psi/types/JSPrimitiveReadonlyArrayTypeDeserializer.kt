/*
 * Rebuilds a JSPrimitiveReadonlyArrayType from serialized text by handing the type source and the
 * iterator to its reading constructor.
 */
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveReadonlyArrayType
import java.text.CharacterIterator

internal object JSPrimitiveReadonlyArrayTypeDeserializer : (JSTypeSource, CharacterIterator) -> JSPrimitiveReadonlyArrayType {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSPrimitiveReadonlyArrayType = JSPrimitiveReadonlyArrayType(source, iterator)
}
