/*
 * Reads a TypeScriptTemplateLiteralJSTypeImpl back from serialized text, passing the source and
 * iterator to its reading constructor.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object TypeScriptTemplateLiteralJSTypeImplDeserializer : (JSTypeSource, CharacterIterator) -> TypeScriptTemplateLiteralJSTypeImpl {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): TypeScriptTemplateLiteralJSTypeImpl = TypeScriptTemplateLiteralJSTypeImpl(source, iterator)
}
