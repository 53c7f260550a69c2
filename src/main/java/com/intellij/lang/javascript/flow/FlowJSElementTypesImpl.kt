package com.intellij.lang.javascript.flow

import com.intellij.lang.javascript.JSCompositeElementType
import com.intellij.lang.javascript.flow.psi.impl.FlowJSObjectTypeSpreadImpl
import com.intellij.lang.javascript.flow.psi.impl.FlowJSTypePredicateImpl
import com.intellij.lang.javascript.types.FlowJSClassElementType
import com.intellij.lang.javascript.types.FlowJSClassExpressionElementType
import com.intellij.lang.javascript.types.FlowJSDeclareExportDeclarationElementType
import com.intellij.lang.javascript.types.FlowJSFunctionElementType
import com.intellij.lang.javascript.types.FlowJSFunctionExpressionElementType
import com.intellij.lang.javascript.types.FlowJSFunctionSignatureElementType
import com.intellij.lang.javascript.types.FlowJSFunctionTypeElementType
import com.intellij.lang.javascript.types.FlowJSMaybeTypeElementType
import com.intellij.lang.javascript.types.FlowJSModuleElementType
import com.intellij.lang.javascript.types.FlowJSTypeCastElementType
import com.intellij.psi.tree.IElementType

/**
 * Holds the Flow element type singletons that FlowJSElementTypesSupplierService passes to
 * BackendElementTypeMap by class. flowJSElementTypes resolves its properties by their upper snake
 * case names, so each field name here matches one interface property. For example,
 * flowJsClassExpression maps to FLOW_JS_CLASS_EXPRESSION. Keep field names and property names in
 * step when adding or renaming a type. Each value is built once, when the object is first
 * initialized.
 */
internal object FlowJSElementTypesImpl {
  @JvmField
  val OBJECT_TYPE_SPREAD: IElementType = JSCompositeElementType.build("OBJECT_TYPE_SPREAD", ::FlowJSObjectTypeSpreadImpl)

  @JvmField
  val TYPE_PREDICATE: IElementType = JSCompositeElementType.build("TYPE_PREDICATE", ::FlowJSTypePredicateImpl)

  @JvmField
  val TYPE_CAST = FlowJSTypeCastElementType()

  @JvmField
  val MAYBE_TYPE = FlowJSMaybeTypeElementType()

  @JvmField
  val FLOW_FUNCTION_SIGNATURE = FlowJSFunctionSignatureElementType()

  @JvmField
  val FLOW_FUNCTION_TYPE = FlowJSFunctionTypeElementType()

  /**
   * These four types take an explicit name string equal to their field name, unlike the
   * no-argument constructors around them.
   */
  @JvmField
  val FLOW_JS_FUNCTION: FlowJSFunctionElementType = FlowJSFunctionElementType("FLOW_JS_FUNCTION")

  @JvmField
  val FLOW_JS_FUNCTION_EXPRESSION: FlowJSFunctionExpressionElementType = FlowJSFunctionExpressionElementType("FLOW_JS_FUNCTION_EXPRESSION")

  @JvmField
  val FLOW_JS_CLASS: FlowJSClassElementType = FlowJSClassElementType("FLOW_JS_CLASS")

  @JvmField
  val FLOW_JS_CLASS_EXPRESSION: FlowJSClassExpressionElementType = FlowJSClassExpressionElementType("FLOW_JS_CLASS_EXPRESSION")

  @JvmField
  val FLOW_MODULE = FlowJSModuleElementType()

  @JvmField
  val DECLARE_EXPORT_DECLARATION = FlowJSDeclareExportDeclarationElementType()
}
