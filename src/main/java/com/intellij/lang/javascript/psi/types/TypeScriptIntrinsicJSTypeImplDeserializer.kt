/*
 * Reads a TypeScriptIntrinsicJSTypeImpl back from serialized text, passing the type source and the
 * character iterator straight to its reading constructor.
 */
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.primitives.TypeScriptIntrinsicJSTypeImpl
import java.text.CharacterIterator

internal object TypeScriptIntrinsicJSTypeImplDeserializer : (JSTypeSource, CharacterIterator) -> TypeScriptIntrinsicJSTypeImpl {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): TypeScriptIntrinsicJSTypeImpl = TypeScriptIntrinsicJSTypeImpl(source, iterator)
}
