/*
 * Function object building a JSSimpleRecordTypeImpl from a type source and iterator through its
 * reading constructor.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSSimpleRecordTypeImplDeserializer : (JSTypeSource, CharacterIterator) -> JSSimpleRecordTypeImpl {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSSimpleRecordTypeImpl = JSSimpleRecordTypeImpl(source, iterator)
}
