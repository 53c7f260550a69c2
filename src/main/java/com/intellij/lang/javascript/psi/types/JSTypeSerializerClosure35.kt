package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSTypeSerializerClosure35 : (JSTypeSource, CharacterIterator) -> JSIterableComponentTypeImpl {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSIterableComponentTypeImpl = JSIterableComponentTypeImpl(source, iterator)
}
