package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSTypeSerializerClosure82 : (JSTypeSource, CharacterIterator) -> TypeScriptAwaitedJSTypeImpl {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): TypeScriptAwaitedJSTypeImpl = TypeScriptAwaitedJSTypeImpl(source, iterator)
}
