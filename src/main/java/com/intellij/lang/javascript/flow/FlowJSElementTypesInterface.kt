package com.intellij.lang.javascript.flow

import com.intellij.psi.tree.IElementType

/**
 * Lists the Flow element types as read-only properties. flowJSElementTypes implements them by
 * delegation, and each property maps to the FlowJSElementTypesImpl field with its upper snake case
 * name, e.g. maybeType to MAYBE_TYPE.
 */
interface FlowJSElementTypesInterface {
  val objectTypeSpread: IElementType
  val typePredicate: IElementType
  val typeCast: IElementType
  val maybeType: IElementType
  val flowFunctionSignature: IElementType
  val flowFunctionType: IElementType
  val flowJsFunction: IElementType
  val flowJsFunctionExpression: IElementType
  val flowJsClass: IElementType
  val flowJsClassExpression: IElementType
  val flowModule: IElementType
  val declareExportDeclaration: IElementType
}
