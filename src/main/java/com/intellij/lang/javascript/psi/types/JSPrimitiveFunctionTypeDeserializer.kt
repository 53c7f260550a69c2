/*
 * Rebuilds a JSPrimitiveFunctionType from serialized text by handing the type source and the
 * iterator to its reading constructor.
 */
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveFunctionType
import java.text.CharacterIterator

internal object JSPrimitiveFunctionTypeDeserializer : (JSTypeSource, CharacterIterator) -> JSPrimitiveFunctionType {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSPrimitiveFunctionType = JSPrimitiveFunctionType(source, iterator)
}
