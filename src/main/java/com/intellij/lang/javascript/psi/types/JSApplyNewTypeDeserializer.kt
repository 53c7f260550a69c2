/*
 * Singleton function that rebuilds a JSApplyNewType by passing a type source and a serialized-text
 * iterator to its constructor.
 */
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.evaluable.JSApplyNewType
import java.text.CharacterIterator

internal object JSApplyNewTypeDeserializer : (JSTypeSource, CharacterIterator) -> JSApplyNewType {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSApplyNewType = JSApplyNewType(source, iterator)
}
