/*
 * Function object turning a type source and a character iterator into a
 * JSRequireCallExpressionType by calling the constructor that reads from the iterator.
 */
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.evaluable.JSRequireCallExpressionType
import java.text.CharacterIterator

internal object JSRequireCallExpressionTypeDeserializer : (JSTypeSource, CharacterIterator) -> JSRequireCallExpressionType {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSRequireCallExpressionType = JSRequireCallExpressionType(source, iterator)
}
