/*
 * Rebuilds a JSNamedTypeSubstitutorType from serialized text by passing the source and iterator to
 * its reading constructor.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSNamedTypeSubstitutorTypeDeserializer : (JSTypeSource, CharacterIterator) -> JSNamedTypeSubstitutorType {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSNamedTypeSubstitutorType = JSNamedTypeSubstitutorType(source, iterator)
}
