/*
 * A function object that rebuilds a JSTopLevelNamespace from its source and the iterator.
 */
package com.intellij.lang.javascript.psi.types

import java.text.CharacterIterator

internal object JSTopLevelNamespaceDeserializer : (JSTypeSource, CharacterIterator) -> JSTopLevelNamespace {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSTopLevelNamespace = JSTopLevelNamespace(source, iterator)
}
