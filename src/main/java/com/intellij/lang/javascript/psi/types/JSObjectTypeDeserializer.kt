/*
 * Rebuilds a JSObjectType from serialized text by passing the type source and the iterator to its
 * reading constructor.
 */
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.primitives.JSObjectType
import java.text.CharacterIterator

internal object JSObjectTypeDeserializer : (JSTypeSource, CharacterIterator) -> JSObjectType {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSObjectType = JSObjectType(source, iterator)
}
