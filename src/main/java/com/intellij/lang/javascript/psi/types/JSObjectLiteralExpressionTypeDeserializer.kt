/*
 * Rebuilds a JSObjectLiteralExpressionType from serialized text by handing the type source and the
 * iterator to its reading constructor.
 */
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.evaluable.JSObjectLiteralExpressionType
import java.text.CharacterIterator

internal object JSObjectLiteralExpressionTypeDeserializer : (JSTypeSource, CharacterIterator) -> JSObjectLiteralExpressionType {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSObjectLiteralExpressionType = JSObjectLiteralExpressionType(source, iterator)
}
