/*
 * Reads a TypeScriptMappedTypeGenericParameterImpl back from serialized text, passing the source
 * and iterator to its reading constructor.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object TypeScriptMappedTypeGenericParameterImplDeserializer : (JSTypeSource, CharacterIterator) -> TypeScriptMappedTypeGenericParameterImpl {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): TypeScriptMappedTypeGenericParameterImpl = TypeScriptMappedTypeGenericParameterImpl(source, iterator)
}
