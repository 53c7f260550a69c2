/*
 * Rebuilds a JSIterableComponentTypeImpl from serialized text by passing the source and iterator
 * to its reading constructor.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSIterableComponentTypeImplDeserializer : (JSTypeSource, CharacterIterator) -> JSIterableComponentTypeImpl {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSIterableComponentTypeImpl = JSIterableComponentTypeImpl(source, iterator)
}
