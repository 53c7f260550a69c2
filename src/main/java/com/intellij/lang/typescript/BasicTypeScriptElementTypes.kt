/*
 * Declares TypeScript element types as constants, each fetched by name from one shared factory,
 * and groups them with JavaScript, ActionScript and Flow types into token sets. Because every
 * member lives in a single Kotlin object, initialization runs top to bottom on first access. The
 * factory is created first, then each element type, then the token sets that refer to those types.
 * The @JvmField annotations expose every value as a static field, so Java callers read them
 * without getters.
 */
package com.intellij.lang.typescript

import com.intellij.lang.actionscript.BasicActionScriptElementTypes
import com.intellij.lang.javascript.BasicElementTypeFactory
import com.intellij.lang.javascript.JSElementTypes
import com.intellij.lang.javascript.flow.flowJSElementTypes
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.TokenSet
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
object BasicTypeScriptElementTypes {
  /**
   * This must stay above every element type. Object initializers run in declaration order, so
   * moving it lower would leave it uninitialized when the first getElementType call runs.
   */
  private val factory = BasicElementTypeFactory(BasicTypeScriptElementTypesSupplierService::class)

  /**
   * The string passed in is the only thing that tells the constants apart. A misspelled or
   * duplicated name is therefore not caught by the compiler.
   */
  @JvmField
  val TYPESCRIPT_VARIABLE = factory.getElementType("TYPESCRIPT_VARIABLE")

  @JvmField
  val TYPESCRIPT_FIELD = factory.getElementType("TYPESCRIPT_FIELD")

  @JvmField
  val TYPESCRIPT_ENUM_FIELD = factory.getElementType("TYPESCRIPT_ENUM_FIELD")

  @JvmField
  val TYPESCRIPT_PARAMETER = factory.getElementType("TYPESCRIPT_PARAMETER")

  @JvmField
  val TYPESCRIPT_IMPORT_STATEMENT: IElementType = factory.getElementType("TYPESCRIPT_IMPORT_STATEMENT")

  @JvmField
  val OBJECT_TYPE = factory.getElementType("OBJECT_TYPE")

  @JvmField
  val TUPLE_TYPE = factory.getElementType("TUPLE_TYPE")

  @JvmField
  val THIS_TYPE = factory.getElementType("THIS_TYPE")

  @JvmField
  val UNION_OR_INTERSECTION_TYPE = factory.getElementType("UNION_OR_INTERSECTION_TYPE")

  @JvmField
  val CONDITIONAL_TYPE = factory.getElementType("CONDITIONAL_TYPE")

  @JvmField
  val INFER_TYPE = factory.getElementType("INFER_TYPE")

  @JvmField
  val CONST_TYPE: IElementType = factory.getElementType("CONST_TYPE")

  @JvmField
  val PROPERTY_SIGNATURE: IElementType = factory.getElementType("PROPERTY_SIGNATURE")

  @JvmField
  val TYPE_PARAMETER_LIST: IElementType = factory.getElementType("TYPE_PARAMETER_LIST")

  @JvmField
  val TYPE_PARAMETER: IElementType = factory.getElementType("TYPE_PARAMETER")

  @JvmField
  val SINGLE_TYPE = factory.getElementType("SINGLE_TYPE")

  @JvmField
  val TYPE_ARGUMENT_LIST = factory.getElementType("TYPE_ARGUMENT_LIST")

  @JvmField
  val TSX_TAG_TYPE_ARGUMENT_LIST: IElementType = factory.getElementType("TSX_TAG_TYPE_ARGUMENT_LIST")

  @JvmField
  val IMPLICIT_MODULE: IElementType = factory.getElementType("IMPLICIT_MODULE")

  @JvmField
  val EXPORT_ASSIGNMENT: IElementType = factory.getElementType("EXPORT_ASSIGNMENT")

  @JvmField
  val INDEX_SIGNATURE = factory.getElementType("INDEX_SIGNATURE")

  @JvmField
  val TYPE_PREDICATE: IElementType = factory.getElementType("TYPE_PREDICATE")

  @JvmField
  val ARRAY_TYPE: IElementType = factory.getElementType("ARRAY_TYPE")

  @JvmField
  val STRING_LITERAL_TYPE: IElementType = factory.getElementType("STRING_LITERAL_TYPE")

  @JvmField
  val NUMBER_LITERAL_TYPE: IElementType = factory.getElementType("NUMBER_LITERAL_TYPE")

  @JvmField
  val BOOLEAN_LITERAL_TYPE: IElementType = factory.getElementType("BOOLEAN_LITERAL_TYPE")

  @JvmField
  val TYPEOF_TYPE: IElementType = factory.getElementType("TYPEOF_TYPE")

  @JvmField
  val FUNCTION_TYPE: IElementType = factory.getElementType("FUNCTION_TYPE")

  @JvmField
  val TYPE_OPERATOR: IElementType = factory.getElementType("TYPE_OPERATOR")

  @JvmField
  val AWAITED_TYPE: IElementType = factory.getElementType("AWAITED_TYPE")

  @JvmField
  val NAMED_GENERIC_ARG = factory.getElementType("NAMED_GENERIC_ARG")

  @JvmField
  val INDEXED_ACCESS_TYPE: IElementType = factory.getElementType("INDEXED_ACCESS_TYPE")

  @JvmField
  val MAPPED_TYPE: IElementType = factory.getElementType("MAPPED_TYPE")

  @JvmField
  val PARENTHESIZED: IElementType = factory.getElementType("PARENTHESIZED")

  @JvmField
  val MAPPED_TYPE_PARAMETER: IElementType = factory.getElementType("MAPPED_TYPE_PARAMETER")

  @JvmField
  val EXTERNAL_MODULE_REFERENCE: IElementType = factory.getElementType("EXTERNAL_MODULE_REFERENCE")

  @JvmField
  val ENTITY_NAME: IElementType = factory.getElementType("ENTITY_NAME")

  @JvmField
  val TYPESCRIPT_PARAMETER_LIST: IElementType = factory.getElementType("TYPESCRIPT_PARAMETER_LIST")

  @JvmField
  val TYPESCRIPT_GLOBAL_MODULE_EXPORT: IElementType = factory.getElementType("TYPESCRIPT_GLOBAL_MODULE_EXPORT")

  @JvmField
  val TYPE_PARAMETER_DEFAULT: IElementType = factory.getElementType("TYPE_PARAMETER_DEFAULT")

  @JvmField
  val TYPE_PARAMETER_CONSTRAINT: IElementType = factory.getElementType("TYPE_PARAMETER_CONSTRAINT")

  @JvmField
  val TUPLE_MEMBER_ELEMENT = factory.getElementType("TUPLE_MEMBER_ELEMENT")

  @JvmField
  val ENUM_FIELD_STATEMENT: IElementType = factory.getElementType("ENUM_FIELD_STATEMENT")

  @JvmField
  val TEMPLATE_LITERAL_TYPE: IElementType = factory.getElementType("TEMPLATE_LITERAL_TYPE")

  /**
   * The JSDOC_ constants are requested from the same factory as the TypeScript ones, so they come
   * through the same supplier service.
   */
  @JvmField
  val JSDOC_FUNCTION_TYPE_PARAMETER: IElementType = factory.getElementType("JSDOC_FUNCTION_TYPE_PARAMETER")

  @JvmField
  val JSDOC_FUNCTION_TYPE: IElementType = factory.getElementType("JSDOC_FUNCTION_TYPE")

  @JvmField
  val JSDOC_DECORATED_TYPE: IElementType = factory.getElementType("JSDOC_DECORATED_TYPE")

  @JvmField
  val JSDOC_TUPLE_TYPE: IElementType = factory.getElementType("JSDOC_TUPLE_TYPE")

  @JvmField
  val JSDOC_PROPERTY_SIGNATURE: IElementType = factory.getElementType("JSDOC_PROPERTY_SIGNATURE")

  @JvmField
  val JSDOC_SINGLE_TYPE: IElementType = factory.getElementType("JSDOC_SINGLE_TYPE")

  /**
   * This set covers variable and field types across JavaScript, TypeScript and ActionScript, so
   * one membership test matches a declaration from any of these languages. It reads
   * TYPESCRIPT_VARIABLE and the field constants above, so it must stay below them to see
   * initialized values.
   */
  @JvmField
  val BODY_VARIABLES: TokenSet = TokenSet.create(
    JSElementTypes.VARIABLE,
    TYPESCRIPT_VARIABLE,
    BasicActionScriptElementTypes.ACTIONSCRIPT_VARIABLE,
    JSElementTypes.FIELD,
    TYPESCRIPT_FIELD,
    TYPESCRIPT_ENUM_FIELD
  )

  /**
   * This set holds only the field types from BODY_VARIABLES, without the variable types. A check
   * against it therefore tells fields apart from variables.
   */
  @JvmField
  val ES6_CLASS_FIELDS: TokenSet = TokenSet.create(
    JSElementTypes.FIELD,
    TYPESCRIPT_FIELD,
    TYPESCRIPT_ENUM_FIELD,
  )

  /**
   * This set pairs the JavaScript and TypeScript parameter list types so that either matches with
   * one check.
   */
  @JvmField
  val PARAMETER_LISTS: TokenSet = TokenSet.create(JSElementTypes.PARAMETER_LIST, TYPESCRIPT_PARAMETER_LIST)

  /**
   * This set groups statement-level types: the JavaScript var and field statements plus the
   * TypeScript enum field statement.
   */
  @JvmField
  val VAR_STATEMENTS: TokenSet = TokenSet.create(JSElementTypes.VAR_STATEMENT, JSElementTypes.FIELD_STATEMENT, ENUM_FIELD_STATEMENT)

  /**
   * This set gathers the JavaScript default export, the TypeScript export assignment and the Flow
   * declare-export declaration, so one membership test covers all three.
   */
  @JvmField
  val EXPORT_ASSIGNMENTS: TokenSet = TokenSet.create(
    JSElementTypes.EXPORT_DEFAULT_ASSIGNMENT,
    EXPORT_ASSIGNMENT,
    flowJSElementTypes.declareExportDeclaration
  )
}
