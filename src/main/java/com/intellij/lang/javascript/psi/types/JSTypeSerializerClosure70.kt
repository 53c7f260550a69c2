package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSTypeSerializerClosure70 : (JSTypeSource, CharacterIterator) -> TypeScriptIndexedAccessJSTypeImpl {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): TypeScriptIndexedAccessJSTypeImpl = TypeScriptIndexedAccessJSTypeImpl(source, iterator)
}
