/*
 * Reads a TypeScriptObjectJSTypeImpl back from serialized text by passing the source and iterator
 * to its reading constructor.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object TypeScriptObjectJSTypeImplDeserializer : (JSTypeSource, CharacterIterator) -> TypeScriptObjectJSTypeImpl {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): TypeScriptObjectJSTypeImpl = TypeScriptObjectJSTypeImpl(source, iterator)
}
