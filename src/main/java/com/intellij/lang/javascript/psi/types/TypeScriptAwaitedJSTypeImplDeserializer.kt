/*
 * Reads a TypeScriptAwaitedJSTypeImpl back from serialized text by handing the source and iterator
 * to its reading constructor.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object TypeScriptAwaitedJSTypeImplDeserializer : (JSTypeSource, CharacterIterator) -> TypeScriptAwaitedJSTypeImpl {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): TypeScriptAwaitedJSTypeImpl = TypeScriptAwaitedJSTypeImpl(source, iterator)
}
