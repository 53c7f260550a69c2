/*
 * Singleton function that rebuilds a JSApplyTypeofType by passing the type source and the
 * serialized-text iterator to its reading constructor.
 */
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.types.evaluable.JSApplyTypeofType
import java.text.CharacterIterator

internal object JSApplyTypeofTypeDeserializer : (JSTypeSource, CharacterIterator) -> JSApplyTypeofType {
  override fun invoke(source: JSTypeSource, iterator: CharacterIterator): JSApplyTypeofType = JSApplyTypeofType(source, iterator)
}
