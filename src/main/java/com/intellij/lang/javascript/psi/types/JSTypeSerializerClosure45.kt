package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSTypeSerializerClosure45 : (JSTypeSource, CharacterIterator) -> JSSimpleRecordTypeImpl {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSSimpleRecordTypeImpl = JSSimpleRecordTypeImpl(source, iterator)
}
