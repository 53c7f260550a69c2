/*
 * Rebuilds a JSReadonlyArrayTypeImpl from serialized text by passing the source and iterator to
 * its reading constructor.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSReadonlyArrayTypeImplDeserializer : (JSTypeSource, CharacterIterator) -> JSReadonlyArrayTypeImpl {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSReadonlyArrayTypeImpl = JSReadonlyArrayTypeImpl(source, iterator)
}
