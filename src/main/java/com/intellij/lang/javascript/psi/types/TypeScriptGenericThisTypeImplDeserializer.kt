/*
 * Reads a TypeScriptGenericThisTypeImpl back from serialized text by passing the source and
 * iterator to its reading constructor.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object TypeScriptGenericThisTypeImplDeserializer : (JSTypeSource, CharacterIterator) -> TypeScriptGenericThisTypeImpl {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): TypeScriptGenericThisTypeImpl = TypeScriptGenericThisTypeImpl(source, iterator)
}
