/*
 * Builds a JSWidenType by passing the type source and character iterator to its constructor.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSWidenTypeDeserializer : (JSTypeSource, CharacterIterator) -> JSWidenType {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSWidenType = JSWidenType(source, iterator)
}
