package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSTypeSerializerClosure28 : (JSTypeSource, CharacterIterator) -> JSFunctionTypeImpl {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSFunctionTypeImpl = JSFunctionTypeImpl(source, iterator)
}
