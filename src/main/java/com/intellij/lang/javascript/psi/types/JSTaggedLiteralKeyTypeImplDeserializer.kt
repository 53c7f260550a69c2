/*
 * A function object that rebuilds a JSTaggedLiteralKeyTypeImpl by passing the source and the
 * iterator to its reading constructor.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSTaggedLiteralKeyTypeImplDeserializer : (JSTypeSource, CharacterIterator) -> JSTaggedLiteralKeyTypeImpl {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSTaggedLiteralKeyTypeImpl = JSTaggedLiteralKeyTypeImpl(source, iterator)
}
