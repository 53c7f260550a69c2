/*
 * Function object turning a type source and character iterator into a JSReferenceType through its
 * iterator-reading constructor.
 */
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.evaluable.JSReferenceType
import java.text.CharacterIterator

internal object JSReferenceTypeDeserializer : (JSTypeSource, CharacterIterator) -> JSReferenceType {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSReferenceType = JSReferenceType(source, iterator)
}
