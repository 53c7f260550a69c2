/*
 * Adapts the stream-reading JSFunctionTypeImpl constructor to a function of type source and
 * character iterator.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSFunctionTypeImplDeserializer : (JSTypeSource, CharacterIterator) -> JSFunctionTypeImpl {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSFunctionTypeImpl = JSFunctionTypeImpl(source, iterator)
}
