package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.primitives.JSUintType
import java.text.CharacterIterator

/**
 * Reads one JSUintType from serialized text by passing both arguments to its constructor.
 */
internal object JSUintTypeDeserializer : (JSTypeSource, CharacterIterator) -> JSUintType {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSUintType = JSUintType(source, iterator)
}
