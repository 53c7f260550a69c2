/*
 * Exposes the stream-reading JSIntersectionTypeImpl constructor as a type-source and iterator
 * function.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSIntersectionTypeImplDeserializer : (JSTypeSource, CharacterIterator) -> JSIntersectionTypeImpl {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSIntersectionTypeImpl = JSIntersectionTypeImpl(source, iterator)
}
