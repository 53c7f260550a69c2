/*
 * Rebuilds a JSNumericIndexerAccessType from serialized text by handing the type source and the
 * iterator to its reading constructor.
 */
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.evaluable.JSNumericIndexerAccessType
import java.text.CharacterIterator

internal object JSNumericIndexerAccessTypeDeserializer : (JSTypeSource, CharacterIterator) -> JSNumericIndexerAccessType {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSNumericIndexerAccessType = JSNumericIndexerAccessType(source, iterator)
}
