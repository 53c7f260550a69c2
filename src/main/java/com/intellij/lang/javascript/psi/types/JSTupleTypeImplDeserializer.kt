/*
 * A function object that rebuilds a JSTupleTypeImpl from its source and the iterator.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSTupleTypeImplDeserializer : (JSTypeSource, CharacterIterator) -> JSTupleTypeImpl {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSTupleTypeImpl = JSTupleTypeImpl(source, iterator)
}
