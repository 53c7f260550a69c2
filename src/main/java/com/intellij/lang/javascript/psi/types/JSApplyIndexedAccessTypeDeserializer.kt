/*
 * Singleton function that turns a type source and an iterator over serialized text into a
 * JSApplyIndexedAccessType through its reading constructor.
 */
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.evaluable.JSApplyIndexedAccessType
import java.text.CharacterIterator

internal object JSApplyIndexedAccessTypeDeserializer : (JSTypeSource, CharacterIterator) -> JSApplyIndexedAccessType {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSApplyIndexedAccessType = JSApplyIndexedAccessType(source, iterator)
}
