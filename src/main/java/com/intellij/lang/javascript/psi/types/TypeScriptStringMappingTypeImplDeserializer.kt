/*
 * Reads a TypeScriptStringMappingTypeImpl back from serialized text by passing the source and
 * iterator to its reading constructor.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object TypeScriptStringMappingTypeImplDeserializer : (JSTypeSource, CharacterIterator) -> TypeScriptStringMappingTypeImpl {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): TypeScriptStringMappingTypeImpl = TypeScriptStringMappingTypeImpl(source, iterator)
}
