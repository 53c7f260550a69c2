/*
 * Function object turning a type source and a character iterator into a JSReturnedExpressionType
 * via the constructor reading from the iterator.
 */
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.evaluable.JSReturnedExpressionType
import java.text.CharacterIterator

internal object JSReturnedExpressionTypeDeserializer : (JSTypeSource, CharacterIterator) -> JSReturnedExpressionType {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSReturnedExpressionType = JSReturnedExpressionType(source, iterator)
}
