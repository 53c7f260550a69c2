package com.intellij.lang.javascript.parsing

import com.intellij.psi.tree.IElementType

/**
 * The grammar of what follows `<` in TypeScript with JSX: type parameters of a generic arrow
 * function, or a tag. `root ::= typeParameterList`, `typeParameter ::= IDENT ['extends' type] ['=' type]`.
 */
object JSTagOrGenericParser {
  @JvmStatic
  fun parse_root_(root: IElementType?, state: JSTagOrGenericUtil.State, level: Int): Boolean {
    // The kind starts as a tag and stays so if the list fails; only `extends` introduces a bound
    // here.
    state.lastElementType = JSTagOrGenericUtil.ElementType.TAG
    return JSTagOrGenericUtil.parseTypeParameterList(state, false)
  }
}
