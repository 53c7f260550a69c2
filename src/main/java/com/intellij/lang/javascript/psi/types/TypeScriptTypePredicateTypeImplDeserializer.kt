/*
 * Rebuilds a TypeScriptTypePredicateTypeImpl from a type source and a character stream by handing
 * both to its reading constructor.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object TypeScriptTypePredicateTypeImplDeserializer : (JSTypeSource, CharacterIterator) -> TypeScriptTypePredicateTypeImpl {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): TypeScriptTypePredicateTypeImpl = TypeScriptTypePredicateTypeImpl(source, iterator)
}
