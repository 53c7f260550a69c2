/*
 * Reads a TypeScriptIndexedAccessJSTypeImpl back from serialized text by passing the source and
 * iterator to its reading constructor.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object TypeScriptIndexedAccessJSTypeImplDeserializer : (JSTypeSource, CharacterIterator) -> TypeScriptIndexedAccessJSTypeImpl {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): TypeScriptIndexedAccessJSTypeImpl = TypeScriptIndexedAccessJSTypeImpl(source, iterator)
}
