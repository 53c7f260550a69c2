package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSTypeSerializerClosure63 : (JSTypeSource, CharacterIterator) -> TypeScriptObjectJSTypeImpl {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): TypeScriptObjectJSTypeImpl = TypeScriptObjectJSTypeImpl(source, iterator)
}
