/*
 * Exposes the stream-reading JSImportType constructor as a type-source and iterator function.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSImportTypeDeserializer : (JSTypeSource, CharacterIterator) -> JSImportType {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSImportType = JSImportType(source, iterator)
}
