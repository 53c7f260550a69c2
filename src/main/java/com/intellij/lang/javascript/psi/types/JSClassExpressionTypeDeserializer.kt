/*
 * Deserializer function object that rebuilds a class expression type by reading its serialized
 * form from the iterator with the given source.
 */
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.evaluable.JSClassExpressionType
import java.text.CharacterIterator

internal object JSClassExpressionTypeDeserializer : (JSTypeSource, CharacterIterator) -> JSClassExpressionType {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSClassExpressionType = JSClassExpressionType(source, iterator)
}
