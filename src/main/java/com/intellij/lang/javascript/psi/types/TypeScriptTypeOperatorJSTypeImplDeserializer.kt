/*
 * Rebuilds a TypeScriptTypeOperatorJSTypeImpl from a type source and a character stream through
 * its package-private reading constructor.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object TypeScriptTypeOperatorJSTypeImplDeserializer : (JSTypeSource, CharacterIterator) -> TypeScriptTypeOperatorJSTypeImpl {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): TypeScriptTypeOperatorJSTypeImpl = TypeScriptTypeOperatorJSTypeImpl(source, iterator)
}
