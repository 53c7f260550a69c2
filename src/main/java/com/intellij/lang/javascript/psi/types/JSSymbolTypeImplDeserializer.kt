/*
 * Function object turning a type source and a character iterator into a JSSymbolTypeImpl through
 * the constructor that reads the iterator.
 */
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.primitives.JSSymbolTypeImpl
import java.text.CharacterIterator

internal object JSSymbolTypeImplDeserializer : (JSTypeSource, CharacterIterator) -> JSSymbolTypeImpl {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSSymbolTypeImpl = JSSymbolTypeImpl(source, iterator)
}
