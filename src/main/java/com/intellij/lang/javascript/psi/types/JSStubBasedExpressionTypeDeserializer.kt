/*
 * Function object turning a type source and a character iterator into a JSStubBasedExpressionType
 * by calling the constructor that reads from the iterator.
 */
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.evaluable.JSStubBasedExpressionType
import java.text.CharacterIterator

internal object JSStubBasedExpressionTypeDeserializer : (JSTypeSource, CharacterIterator) -> JSStubBasedExpressionType {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSStubBasedExpressionType = JSStubBasedExpressionType(source, iterator)
}
