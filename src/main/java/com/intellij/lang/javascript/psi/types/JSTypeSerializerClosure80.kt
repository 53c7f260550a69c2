package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSTypeSerializerClosure80 : (JSTypeSource, CharacterIterator) -> TypeScriptTemplateLiteralJSTypeImpl {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): TypeScriptTemplateLiteralJSTypeImpl = TypeScriptTemplateLiteralJSTypeImpl(source, iterator)
}
