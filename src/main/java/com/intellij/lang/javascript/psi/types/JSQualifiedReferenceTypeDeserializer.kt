/*
 * Rebuilds a JSQualifiedReferenceType from serialized text by handing the type source and the
 * iterator to its reading constructor.
 */
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.evaluable.JSQualifiedReferenceType
import java.text.CharacterIterator

internal object JSQualifiedReferenceTypeDeserializer : (JSTypeSource, CharacterIterator) -> JSQualifiedReferenceType {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSQualifiedReferenceType = JSQualifiedReferenceType(source, iterator)
}
