/*
 * Reads a TypeScriptGenericDeclarationTypeImpl back from serialized text, passing the type source
 * and the character iterator straight to its reading constructor, which consumes the encoded
 * fields.
 */
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.typescript.TypeScriptGenericDeclarationTypeImpl
import java.text.CharacterIterator

internal object TypeScriptGenericDeclarationTypeImplDeserializer : (JSTypeSource, CharacterIterator) -> TypeScriptGenericDeclarationTypeImpl {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): TypeScriptGenericDeclarationTypeImpl = TypeScriptGenericDeclarationTypeImpl(source, iterator)
}
