/*
 * Exposes the stream-reading JSGenericTypeImpl constructor as a type-source and iterator function.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSGenericTypeImplDeserializer : (JSTypeSource, CharacterIterator) -> JSGenericTypeImpl {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSGenericTypeImpl = JSGenericTypeImpl(source, iterator)
}
