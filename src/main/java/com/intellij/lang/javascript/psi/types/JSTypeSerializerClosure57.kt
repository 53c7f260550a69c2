package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSTypeSerializerClosure57 : (JSTypeSource, CharacterIterator) -> JSAsyncReturnType {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSAsyncReturnType = JSAsyncReturnType(source, iterator)
}
