/*
 * Reads a TypeScriptConditionalTypeGenericParameterImpl back from serialized text, passing the
 * type source and the character iterator straight to its reading constructor.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object TypeScriptConditionalTypeGenericParameterImplDeserializer : (JSTypeSource, CharacterIterator) -> TypeScriptConditionalTypeGenericParameterImpl {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): TypeScriptConditionalTypeGenericParameterImpl = TypeScriptConditionalTypeGenericParameterImpl(source, iterator)
}
