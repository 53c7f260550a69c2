package com.intellij.lang.javascript.parsing

import com.intellij.psi.tree.IElementType

/**
 * The grammar of what follows `<` in Flow with JSX, where a bound is written `T: Bound` and
 * `<T>(x: T) => x` is a generic arrow function.
 */
object JSTagOrGenericFlowParser {
  @JvmStatic
  fun parse_root_(root: IElementType?, state: JSTagOrGenericUtil.State, level: Int): Boolean {
    // The kind starts as a tag and stays so if the list fails; Flow also takes `: T` as a bound.
    state.lastElementType = JSTagOrGenericUtil.ElementType.TAG
    return JSTagOrGenericUtil.parseTypeParameterList(state, true)
  }
}
