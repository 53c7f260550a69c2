package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSTypeSerializerClosure34 : (JSTypeSource, CharacterIterator) -> JSNamedTypeSubstitutorType {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSNamedTypeSubstitutorType = JSNamedTypeSubstitutorType(source, iterator)
}
