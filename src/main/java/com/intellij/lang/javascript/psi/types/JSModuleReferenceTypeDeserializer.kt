/*
 * Rebuilds a JSModuleReferenceType from serialized text by handing the source and iterator to its
 * reading constructor.
 */
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.evaluable.JSModuleReferenceType
import java.text.CharacterIterator

internal object JSModuleReferenceTypeDeserializer : (JSTypeSource, CharacterIterator) -> JSModuleReferenceType {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSModuleReferenceType = JSModuleReferenceType(source, iterator)
}
