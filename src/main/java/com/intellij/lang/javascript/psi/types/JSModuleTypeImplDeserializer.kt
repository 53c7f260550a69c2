/*
 * Rebuilds a JSModuleTypeImpl from serialized text through its reading constructor.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSModuleTypeImplDeserializer : (JSTypeSource, CharacterIterator) -> JSModuleTypeImpl {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSModuleTypeImpl = JSModuleTypeImpl(source, iterator)
}
