/*
 * Extension functions that wrap a type in a union with null and unwrap it again; makeNotNull
 * returns its receiver unchanged.
 */
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.types.primitives.JSNullType

object JSDocNullableNotNullTypeFactory {

  /**
   * The null member reuses the receiver's source, so the union and both its members share one
   * origin.
   */
  fun JSType.makeNullable(): JSType = JSCompositeTypeFactory.createUnionType(source, this, JSNullType(source))

  fun JSType.unmakeNullable(): JSType {
    if (this is JSContextualUnionType
        || this is JSUnionType) {
      val types = this.types
      // a nullable type is a two-member union ending with null
      if (types.size == 2) {
        // Order matters here: a union listing null first is returned unchanged.
        if (types[1] is JSNullType) {
          return types[0]
        }
      }
    }
    return this
  }

  fun JSType.makeNotNull(): JSType = this

}
