/*
 * Function object turning a type source and a character iterator into a JSStringTypeImpl through
 * the constructor that reads the iterator.
 */
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.primitives.JSStringTypeImpl
import java.text.CharacterIterator

internal object JSStringTypeImplDeserializer : (JSTypeSource, CharacterIterator) -> JSStringTypeImpl {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSStringTypeImpl = JSStringTypeImpl(source, iterator)
}
