/*
 * Function object building a JSSpreadTypeImpl from a type source and iterator via its reading
 * constructor.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSSpreadTypeImplDeserializer : (JSTypeSource, CharacterIterator) -> JSSpreadTypeImpl {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSSpreadTypeImpl = JSSpreadTypeImpl(source, iterator)
}
