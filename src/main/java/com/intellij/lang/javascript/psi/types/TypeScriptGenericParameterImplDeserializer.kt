/*
 * Reads a TypeScriptGenericParameterImpl back from serialized text, passing the type source and
 * the character iterator straight to its reading constructor.
 */
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.typescript.TypeScriptGenericParameterImpl
import java.text.CharacterIterator

internal object TypeScriptGenericParameterImplDeserializer : (JSTypeSource, CharacterIterator) -> TypeScriptGenericParameterImpl {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): TypeScriptGenericParameterImpl = TypeScriptGenericParameterImpl(source, iterator)
}
