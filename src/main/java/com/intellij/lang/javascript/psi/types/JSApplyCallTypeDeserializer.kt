/*
 * Singleton function that rebuilds a JSApplyCallType from a type source and an iterator over its
 * serialized text.
 */
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.evaluable.JSApplyCallType
import java.text.CharacterIterator

internal object JSApplyCallTypeDeserializer : (JSTypeSource, CharacterIterator) -> JSApplyCallType {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSApplyCallType = JSApplyCallType(source, iterator)
}
