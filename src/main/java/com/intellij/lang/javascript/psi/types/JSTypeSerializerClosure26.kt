package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSTypeSerializerClosure26 : (JSTypeSource, CharacterIterator) -> JSCompositeTypeImpl {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSCompositeTypeImpl = JSCompositeTypeImpl(source, iterator)
}
