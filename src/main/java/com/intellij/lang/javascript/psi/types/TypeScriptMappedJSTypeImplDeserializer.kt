package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object TypeScriptMappedJSTypeImplDeserializer : (JSTypeSource, CharacterIterator) -> TypeScriptMappedJSTypeImpl {
  /**
   * Builds the mapped type from serialized text through its package-private reading constructor.
   */
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): TypeScriptMappedJSTypeImpl = TypeScriptMappedJSTypeImpl(source, iterator)
}
