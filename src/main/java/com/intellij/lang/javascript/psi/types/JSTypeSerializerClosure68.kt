package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSTypeSerializerClosure68 : (JSTypeSource, CharacterIterator) -> JSTypeNumericKeyTypeImpl {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSTypeNumericKeyTypeImpl = JSTypeNumericKeyTypeImpl(source, iterator)
}
