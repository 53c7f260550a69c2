/*
 * Rebuilds a JSNumberTypeImpl from serialized text by handing the type source and the iterator to
 * its reading constructor.
 */
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.primitives.JSNumberTypeImpl
import java.text.CharacterIterator

internal object JSNumberTypeImplDeserializer : (JSTypeSource, CharacterIterator) -> JSNumberTypeImpl {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSNumberTypeImpl = JSNumberTypeImpl(source, iterator)
}
