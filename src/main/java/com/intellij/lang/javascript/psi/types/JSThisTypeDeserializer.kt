/*
 * A function object that rebuilds a JSThisType by passing the source and the iterator to its
 * reading constructor.
 */
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.evaluable.JSThisType
import java.text.CharacterIterator

internal object JSThisTypeDeserializer : (JSTypeSource, CharacterIterator) -> JSThisType {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSThisType = JSThisType(source, iterator)
}
