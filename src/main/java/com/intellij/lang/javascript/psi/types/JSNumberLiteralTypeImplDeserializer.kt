/*
 * Rebuilds a JSNumberLiteralTypeImpl from serialized text by passing the source and iterator to
 * its reading constructor.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSNumberLiteralTypeImplDeserializer : (JSTypeSource, CharacterIterator) -> JSNumberLiteralTypeImpl {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSNumberLiteralTypeImpl = JSNumberLiteralTypeImpl(source, iterator)
}
