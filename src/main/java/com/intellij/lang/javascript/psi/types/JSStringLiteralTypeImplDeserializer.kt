/*
 * Function object turning a type source and character iterator into a JSStringLiteralTypeImpl
 * through its reading constructor.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSStringLiteralTypeImplDeserializer : (JSTypeSource, CharacterIterator) -> JSStringLiteralTypeImpl {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSStringLiteralTypeImpl = JSStringLiteralTypeImpl(source, iterator)
}
