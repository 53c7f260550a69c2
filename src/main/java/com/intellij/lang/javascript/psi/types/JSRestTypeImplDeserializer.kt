/*
 * Function object building a JSRestTypeImpl from a source and iterator; that constructor reads the
 * inner type.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSRestTypeImplDeserializer : (JSTypeSource, CharacterIterator) -> JSRestTypeImpl {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSRestTypeImpl = JSRestTypeImpl(source, iterator)
}
