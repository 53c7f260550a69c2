package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

/**
 * Function form of the reading constructor, so it can serve as this type's deserializer.
 */
internal object TypeScriptJSFunctionTypeImplDeserializer : (JSTypeSource, CharacterIterator) -> TypeScriptJSFunctionTypeImpl {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): TypeScriptJSFunctionTypeImpl = TypeScriptJSFunctionTypeImpl(source, iterator)
}
