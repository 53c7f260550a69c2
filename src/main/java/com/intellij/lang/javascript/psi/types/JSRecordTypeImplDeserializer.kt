/*
 * Function object that builds a JSRecordTypeImpl by handing the source and iterator to its reading
 * constructor.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSRecordTypeImplDeserializer : (JSTypeSource, CharacterIterator) -> JSRecordTypeImpl {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSRecordTypeImpl = JSRecordTypeImpl(source, iterator)
}
