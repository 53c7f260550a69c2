/*
 * Reads a TypeScriptConditionalTypeJSTypeImpl back from serialized text by passing the source and
 * iterator to its reading constructor.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object TypeScriptConditionalTypeJSTypeImplDeserializer : (JSTypeSource, CharacterIterator) -> TypeScriptConditionalTypeJSTypeImpl {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): TypeScriptConditionalTypeJSTypeImpl = TypeScriptConditionalTypeJSTypeImpl(source, iterator)
}
