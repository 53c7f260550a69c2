/*
 * Exposes the stream-reading JSGeneratorReturnType constructor as a function of type source and
 * character iterator.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSGeneratorReturnTypeDeserializer : (JSTypeSource, CharacterIterator) -> JSGeneratorReturnType {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSGeneratorReturnType = JSGeneratorReturnType(source, iterator)
}
