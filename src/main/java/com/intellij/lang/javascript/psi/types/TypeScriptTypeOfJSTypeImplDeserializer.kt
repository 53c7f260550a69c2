/*
 * Rebuilds a TypeScriptTypeOfJSTypeImpl from a type source and a character stream by calling its
 * reading constructor.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object TypeScriptTypeOfJSTypeImplDeserializer : (JSTypeSource, CharacterIterator) -> TypeScriptTypeOfJSTypeImpl {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): TypeScriptTypeOfJSTypeImpl = TypeScriptTypeOfJSTypeImpl(source, iterator)
}
