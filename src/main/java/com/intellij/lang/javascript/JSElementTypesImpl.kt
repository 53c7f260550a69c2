/*
 * Defines the element types for the JavaScript family of parsers and PSI as shared singletons in
 * one Kotlin object. Simple statement and expression types come from the build helper, which
 * receives a debug name and a constructor reference to an Impl class. Richer types use dedicated
 * element-type classes typed by the PSI interface they produce. A few TokenSets near the end group
 * fields declared earlier, and ten embedded-content types differ only by language and name prefix.
 * @JvmField exposes each property to Java as a plain static field, with no getter.
 */
package com.intellij.lang.javascript

import com.intellij.lang.ASTNode
import com.intellij.lang.actionscript.ActionScriptElementTypes
import com.intellij.lang.ecmascript6.psi.impl.ES6DoExpressionImpl
import com.intellij.lang.ecmascript6.psi.impl.ES6MetaPropertyImpl
import com.intellij.lang.ecmascript6.psi.impl.JSBindExpressionImpl
import com.intellij.lang.ecmascript6.types.ES6ClassElementType
import com.intellij.lang.ecmascript6.types.ES6ClassExpressionElementType
import com.intellij.lang.ecmascript6.types.ES6ComputedNameElementType
import com.intellij.lang.ecmascript6.types.ES6ExportDeclarationElementType
import com.intellij.lang.ecmascript6.types.ES6ExportDefaultAssignmentElementType
import com.intellij.lang.ecmascript6.types.ES6ExportSpecifierAliasElementType
import com.intellij.lang.ecmascript6.types.ES6ExportSpecifierElementType
import com.intellij.lang.ecmascript6.types.ES6ExportedDefaultBindingElementType
import com.intellij.lang.ecmascript6.types.ES6FieldElementType
import com.intellij.lang.ecmascript6.types.ES6FromClauseElementType
import com.intellij.lang.ecmascript6.types.ES6ImportCallElementType
import com.intellij.lang.ecmascript6.types.ES6ImportDeclarationElementType
import com.intellij.lang.ecmascript6.types.ES6ImportSpecifierAliasElementType
import com.intellij.lang.ecmascript6.types.ES6ImportSpecifierElementType
import com.intellij.lang.ecmascript6.types.ES6ImportedBindingElementType
import com.intellij.lang.ecmascript6.types.ES6NamedImportsElementType
import com.intellij.lang.ecmascript6.types.ES6NamespaceExportElementType
import com.intellij.lang.ecmascript6.types.ES6ReferenceListElementType
import com.intellij.lang.javascript.JSCompositeElementType.build
import com.intellij.lang.javascript.JavaScriptSupportLoader.ECMA_SCRIPT_6
import com.intellij.lang.javascript.JavaScriptSupportLoader.FLOW_JS
import com.intellij.lang.javascript.JavaScriptSupportLoader.TYPESCRIPT
import com.intellij.lang.javascript.JavaScriptSupportLoader.TYPESCRIPT_JSX
import com.intellij.lang.javascript.psi.JSArrayLiteralExpression
import com.intellij.lang.javascript.psi.JSAssignmentExpression
import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSDefinitionExpression
import com.intellij.lang.javascript.psi.JSDestructuringArray
import com.intellij.lang.javascript.psi.JSDestructuringArrayRestElement
import com.intellij.lang.javascript.psi.JSDestructuringElement
import com.intellij.lang.javascript.psi.JSDestructuringObject
import com.intellij.lang.javascript.psi.JSDestructuringProperty
import com.intellij.lang.javascript.psi.JSDestructuringShorthandedProperty
import com.intellij.lang.javascript.psi.JSElementType
import com.intellij.lang.javascript.psi.JSEmbeddedContent
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSFunctionExpression
import com.intellij.lang.javascript.psi.JSFunctionProperty
import com.intellij.lang.javascript.psi.JSLiteralExpression
import com.intellij.lang.javascript.psi.JSNewExpression
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression
import com.intellij.lang.javascript.psi.JSParameter
import com.intellij.lang.javascript.psi.JSParameterList
import com.intellij.lang.javascript.psi.JSProperty
import com.intellij.lang.javascript.psi.JSReturnStatement
import com.intellij.lang.javascript.psi.JSVarStatement
import com.intellij.lang.javascript.psi.JSVariable
import com.intellij.lang.javascript.psi.e4x.impl.JSE4XNamespaceReferenceImpl
import com.intellij.lang.javascript.psi.ecma6.ES6Decorator
import com.intellij.lang.javascript.psi.ecma6.ES6ReferenceList
import com.intellij.lang.javascript.psi.ecma6.TypeScriptAsExpression
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCallSignature
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunctionExpression
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunctionSignature
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule
import com.intellij.lang.javascript.psi.ecma6.TypeScriptNewExpression
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias
import com.intellij.lang.javascript.psi.ecma6.impl.ES6TaggedTemplateExpressionImpl
import com.intellij.lang.javascript.psi.ecma6.impl.JSPipeExpressionImpl
import com.intellij.lang.javascript.psi.ecma6.impl.JSWithClauseImpl
import com.intellij.lang.javascript.psi.ecma6.impl.JSXXmlLiteralExpressionImpl
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptExpressionWithTypeArgumentsImpl
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptNotNullExpressionImpl
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptSatisfiesExpressionImpl
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptTypeAssertionImpl
import com.intellij.lang.javascript.psi.ecmal4.JSAttribute
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeNameValuePair
import com.intellij.lang.javascript.psi.ecmal4.JSImportStatement
import com.intellij.lang.javascript.psi.ecmal4.JSPackageStatement
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList
import com.intellij.lang.javascript.psi.ecmal4.impl.JSConditionalCompileVariableReferenceImpl
import com.intellij.lang.javascript.psi.ecmal4.impl.JSGenericSignatureImpl
import com.intellij.lang.javascript.psi.ecmal4.impl.JSSuperExpressionImpl
import com.intellij.lang.javascript.psi.impl.JSArgumentListImpl
import com.intellij.lang.javascript.psi.impl.JSBinaryExpressionImpl
import com.intellij.lang.javascript.psi.impl.JSBreakStatementImpl
import com.intellij.lang.javascript.psi.impl.JSCatchBlockImpl
import com.intellij.lang.javascript.psi.impl.JSCommaExpressionImpl
import com.intellij.lang.javascript.psi.impl.JSConditionalExpressionImpl
import com.intellij.lang.javascript.psi.impl.JSContinueStatementImpl
import com.intellij.lang.javascript.psi.impl.JSDebuggerStatementImpl
import com.intellij.lang.javascript.psi.impl.JSDoWhileStatementImpl
import com.intellij.lang.javascript.psi.impl.JSEmbeddedContentImpl
import com.intellij.lang.javascript.psi.impl.JSEmptyStatementImpl
import com.intellij.lang.javascript.psi.impl.JSExpressionStatementImpl
import com.intellij.lang.javascript.psi.impl.JSForInStatementImpl
import com.intellij.lang.javascript.psi.impl.JSForStatementImpl
import com.intellij.lang.javascript.psi.impl.JSIfStatementImpl
import com.intellij.lang.javascript.psi.impl.JSIndexedPropertyAccessExpressionImpl
import com.intellij.lang.javascript.psi.impl.JSLabeledStatementImpl
import com.intellij.lang.javascript.psi.impl.JSOuterLanguageElementExpressionImpl
import com.intellij.lang.javascript.psi.impl.JSParenthesizedExpressionImpl
import com.intellij.lang.javascript.psi.impl.JSPostfixExpressionImpl
import com.intellij.lang.javascript.psi.impl.JSPrefixExpressionImpl
import com.intellij.lang.javascript.psi.impl.JSReferenceExpressionImpl
import com.intellij.lang.javascript.psi.impl.JSSpreadExpressionImpl
import com.intellij.lang.javascript.psi.impl.JSSwitchStatementImpl
import com.intellij.lang.javascript.psi.impl.JSThisExpressionImpl
import com.intellij.lang.javascript.psi.impl.JSThrowExpressionImpl
import com.intellij.lang.javascript.psi.impl.JSThrowStatementImpl
import com.intellij.lang.javascript.psi.impl.JSTryStatementImpl
import com.intellij.lang.javascript.psi.impl.JSWhileStatementImpl
import com.intellij.lang.javascript.psi.impl.JSWithStatementImpl
import com.intellij.lang.javascript.psi.impl.JSYieldExpressionImpl
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment
import com.intellij.lang.javascript.types.ES6DecoratorDeclarationElementType
import com.intellij.lang.javascript.types.ES6DecoratorElementType
import com.intellij.lang.javascript.types.ES6FieldStatementElementType
import com.intellij.lang.javascript.types.JSArgumentListElementType
import com.intellij.lang.javascript.types.JSArrayLiteralExpressionElementType
import com.intellij.lang.javascript.types.JSAssignmentExpressionElementType
import com.intellij.lang.javascript.types.JSAttributeElementType
import com.intellij.lang.javascript.types.JSAttributeListElementType
import com.intellij.lang.javascript.types.JSAttributeNameValuePairType
import com.intellij.lang.javascript.types.JSBlockStatementEagerElementType
import com.intellij.lang.javascript.types.JSCallExpressionElementType
import com.intellij.lang.javascript.types.JSCaseClauseElementType
import com.intellij.lang.javascript.types.JSDefinitionExpressionElementType
import com.intellij.lang.javascript.types.JSDestructuringArrayElementType
import com.intellij.lang.javascript.types.JSDestructuringElementElementType
import com.intellij.lang.javascript.types.JSDestructuringObjectElementType
import com.intellij.lang.javascript.types.JSDestructuringParameterElementType
import com.intellij.lang.javascript.types.JSDestructuringPropertyElementType
import com.intellij.lang.javascript.types.JSDestructuringShorthandedPropertyElementType
import com.intellij.lang.javascript.types.JSDocCommentElementType
import com.intellij.lang.javascript.types.JSEmbeddedContentElementType
import com.intellij.lang.javascript.types.JSEmbeddedExpressionElementType
import com.intellij.lang.javascript.types.JSEmptyExpressionElementType
import com.intellij.lang.javascript.types.JSFunctionElementType
import com.intellij.lang.javascript.types.JSFunctionExpressionElementType
import com.intellij.lang.javascript.types.JSFunctionPropertyElementTypeImpl
import com.intellij.lang.javascript.types.JSImportStatementElementType
import com.intellij.lang.javascript.types.JSLiteralExpressionElementTypeImpl
import com.intellij.lang.javascript.types.JSNewExpressionElementType
import com.intellij.lang.javascript.types.JSObjectLiteralExpressionElementType
import com.intellij.lang.javascript.types.JSPackageStatementElementType
import com.intellij.lang.javascript.types.JSParameterElementType
import com.intellij.lang.javascript.types.JSParameterListElementType
import com.intellij.lang.javascript.types.JSPropertyElementTypeImpl
import com.intellij.lang.javascript.types.JSReferenceListElementType
import com.intellij.lang.javascript.types.JSReferenceListMemberElementType
import com.intellij.lang.javascript.types.JSReturnStatementElementType
import com.intellij.lang.javascript.types.JSSpreadExpressionElementType
import com.intellij.lang.javascript.types.JSStaticBlockElementType
import com.intellij.lang.javascript.types.JSStringTemplateExpressionElementType
import com.intellij.lang.javascript.types.JSTagGenericArgumentsElementType
import com.intellij.lang.javascript.types.JSVarStatementElementType
import com.intellij.lang.javascript.types.JSVariableElementType
import com.intellij.lang.javascript.types.JSXmlAttributeElementType
import com.intellij.lang.javascript.types.TypeScriptAsExpressionElementType
import com.intellij.lang.javascript.types.TypeScriptCallSignatureElementType
import com.intellij.lang.javascript.types.TypeScriptClassElementType
import com.intellij.lang.javascript.types.TypeScriptClassExpressionElementType
import com.intellij.lang.javascript.types.TypeScriptEmbeddedContentElementType
import com.intellij.lang.javascript.types.TypeScriptEnumElementType
import com.intellij.lang.javascript.types.TypeScriptFunctionElementType
import com.intellij.lang.javascript.types.TypeScriptFunctionExpressionElementType
import com.intellij.lang.javascript.types.TypeScriptFunctionPropertyElementType
import com.intellij.lang.javascript.types.TypeScriptFunctionSignatureElementType
import com.intellij.lang.javascript.types.TypeScriptInterfaceElementType
import com.intellij.lang.javascript.types.TypeScriptModuleElementType
import com.intellij.lang.javascript.types.TypeScriptNewExpressionElementType
import com.intellij.lang.javascript.types.TypeScriptTypeAliasElementType
import com.intellij.psi.PsiElement
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.TokenSet

import kotlin.jvm.JvmField

/**
 * Kotlin initializes these properties top to bottom when the object is first touched. Any field
 * that reads another field, as the TokenSets below do, must therefore stay beneath the fields it
 * reads. Each construction yields a new IElementType, distinct from every other one even when the
 * debug name matches, so callers reuse these fields rather than building their own.
 */
object JSElementTypesImpl {
  /**
   * ARGUMENT_LIST has its own element-type class but takes the same two arguments that build
   * takes: the debug name and the constructor reference of JSArgumentListImpl.
   */
  @JvmField val ARGUMENT_LIST: IElementType = JSArgumentListElementType("ARGUMENT_LIST", ::JSArgumentListImpl)

  /**
   * build receives the debug name and a constructor reference to the Impl class. The debug name
   * string, not the Kotlin field name, is what IElementType.toString returns and what PSI tree
   * dumps show.
   */
  @JvmField val E4X_NAMESPACE_REFERENCE: IElementType = build("E4X_NAMESPACE_REFERENCE", ::JSE4XNamespaceReferenceImpl)
  @JvmField val SUPER_EXPRESSION: IElementType = build("SUPER_EXPRESSION", ::JSSuperExpressionImpl)

  @JvmField val GENERIC_SIGNATURE: IElementType = build("GENERIC_SIGNATURE", ::JSGenericSignatureImpl)
  @JvmField val CONDITIONAL_COMPILE_VARIABLE_REFERENCE: IElementType = build("CONDITIONAL_COMPILE_VARIABLE_REFERENCE", ::JSConditionalCompileVariableReferenceImpl)

  /**
   * Only a debug name is passed here and no constructor reference, so how the PSI element is made
   * is left to JSBlockStatementEagerElementType itself.
   */
  @JvmField val BLOCK_STATEMENT_EAGER: IElementType = JSBlockStatementEagerElementType("BLOCK_STATEMENT_EAGER")

  /**
   * Each statement type below is a separate instance, so statements are told apart by type
   * identity even though all of them come from the same build helper.
   */
  @JvmField val LABELED_STATEMENT: IElementType = build("LABELED_STATEMENT", ::JSLabeledStatementImpl)
  @JvmField val EXPRESSION_STATEMENT: IElementType = build("EXPRESSION_STATEMENT", ::JSExpressionStatementImpl)
  @JvmField val DEBUGGER_STATEMENT: IElementType = build("DEBUGGER_STATEMENT", ::JSDebuggerStatementImpl)
  @JvmField val EMPTY_STATEMENT: IElementType = build("EMPTY_STATEMENT", ::JSEmptyStatementImpl)
  @JvmField val IF_STATEMENT: IElementType = build("IF_STATEMENT", ::JSIfStatementImpl)
  @JvmField val CONTINUE_STATEMENT: IElementType = build("CONTINUE_STATEMENT", ::JSContinueStatementImpl)
  @JvmField val BREAK_STATEMENT: IElementType = build("BREAK_STATEMENT", ::JSBreakStatementImpl)
  @JvmField val WITH_STATEMENT: IElementType = build("WITH_STATEMENT", ::JSWithStatementImpl)
  @JvmField val THROW_STATEMENT: IElementType = build("THROW_STATEMENT", ::JSThrowStatementImpl)
  @JvmField val TRY_STATEMENT: IElementType = build("TRY_STATEMENT", ::JSTryStatementImpl)
  @JvmField val CATCH_BLOCK: IElementType = build("CATCH_BLOCK", ::JSCatchBlockImpl)
  /**
   * CASE_CLAUSE is created with no arguments, so its debug name is chosen inside
   * JSCaseClauseElementType rather than here.
   */
  @JvmField val CASE_CLAUSE: IElementType = JSCaseClauseElementType()
  @JvmField val SWITCH_STATEMENT: IElementType = build("SWITCH_STATEMENT", ::JSSwitchStatementImpl)
  @JvmField val FOR_STATEMENT: IElementType = build("FOR_STATEMENT", ::JSForStatementImpl)
  @JvmField val FOR_IN_STATEMENT: IElementType = build("FOR_IN_STATEMENT", ::JSForInStatementImpl)
  @JvmField val WHILE_STATEMENT: IElementType = build("WHILE_STATEMENT", ::JSWhileStatementImpl)
  /**
   * The field name DOWHILE_STATEMENT differs from its debug name DO_WHILE_STATEMENT. Code refers
   * to the field and tree dumps print the string, so renaming either one leaves the other
   * unchanged.
   */
  @JvmField val DOWHILE_STATEMENT: IElementType = build("DO_WHILE_STATEMENT", ::JSDoWhileStatementImpl)

  @JvmField val THIS_EXPRESSION: IElementType = build("THIS_EXPRESSION", ::JSThisExpressionImpl)
  @JvmField val REFERENCE_EXPRESSION: IElementType = build("REFERENCE_EXPRESSION", ::JSReferenceExpressionImpl)
  /**
   * XML_LITERAL_EXPRESSION is a JSPsiGeneratorElementType given only a name, while the JSX form on
   * the next line goes through build with JSXXmlLiteralExpressionImpl. The two literal forms are
   * therefore separate types with separate PSI classes.
   */
  @JvmField val XML_LITERAL_EXPRESSION: IElementType = JSPsiGeneratorElementType("XML_LITERAL_EXPRESSION")
  @JvmField val JSX_XML_LITERAL_EXPRESSION: IElementType = build("JSX_XML_LITERAL_EXPRESSION", ::JSXXmlLiteralExpressionImpl)

  @JvmField val PARENTHESIZED_EXPRESSION: IElementType = build("PARENTHESIZED_EXPRESSION", ::JSParenthesizedExpressionImpl)

  @JvmField val YIELD_EXPRESSION: IElementType = build("YIELD_EXPRESSION", ::JSYieldExpressionImpl)
  @JvmField val CONDITIONAL_EXPRESSION: IElementType = build("CONDITIONAL_EXPRESSION", ::JSConditionalExpressionImpl)
  @JvmField val BINARY_EXPRESSION: IElementType = build("BINARY_EXPRESSION", ::JSBinaryExpressionImpl)
  @JvmField val PREFIX_EXPRESSION: IElementType = build("PREFIX_EXPRESSION", ::JSPrefixExpressionImpl)
  @JvmField val THROW_EXPRESSION: IElementType = build("THROW_EXPRESSION", ::JSThrowExpressionImpl)
  @JvmField val POSTFIX_EXPRESSION: IElementType = build("POSTFIX_EXPRESSION", ::JSPostfixExpressionImpl)
  @JvmField val COMMA_EXPRESSION: IElementType = build("COMMA_EXPRESSION", ::JSCommaExpressionImpl)
  @JvmField val INDEXED_PROPERTY_ACCESS_EXPRESSION: IElementType = build("INDEXED_PROPERTY_ACCESS_EXPRESSION", ::JSIndexedPropertyAccessExpressionImpl)
  /**
   * TypeScript-specific expressions such as type assertions are registered in this same object,
   * next to the plain JavaScript expressions.
   */
  @JvmField val TYPE_ASSERTION: IElementType = build("TYPE_ASSERTION", ::TypeScriptTypeAssertionImpl)
  /**
   * The debug name carries a TYPESCRIPT_ prefix that the field name lacks, and NOT_NULL_EXPRESSION
   * below does the same. Searching dumps for the field name will not find these nodes.
   */
  @JvmField val TYPE_SATISFIES_EXPRESSION: IElementType = build("TYPESCRIPT_SATISFIES_EXPRESSION", ::TypeScriptSatisfiesExpressionImpl)
  @JvmField val PIPE_EXPRESSION: IElementType = build("PIPE_EXPRESSION", ::JSPipeExpressionImpl)
  @JvmField val NOT_NULL_EXPRESSION: IElementType = build("TYPESCRIPT_NOT_NULL_EXPRESSION", ::TypeScriptNotNullExpressionImpl)
  @JvmField val OUTER_LANGUAGE_ELEMENT_EXPRESSION: IElementType = build("OUTER_LANGUAGE_ELEMENT_EXPRESSION", ::JSOuterLanguageElementExpressionImpl)
  @JvmField val EXPRESSION_WITH_TYPE_ARGUMENTS: IElementType = build("EXPRESSION_WITH_TYPE_ARGUMENTS", ::TypeScriptExpressionWithTypeArgumentsImpl)
  @JvmField val META_PROPERTY: IElementType = build("META_PROPERTY", ::ES6MetaPropertyImpl)

  @JvmField val BIND_EXPRESSION: IElementType = build("BIND_EXPRESSION", ::JSBindExpressionImpl)
  @JvmField val DO_EXPRESSION: IElementType = build("DO_EXPRESSION", ::ES6DoExpressionImpl)
  @JvmField val TAGGED_TEMPLATE_EXPRESSION: IElementType = build("TAGGED_TEMPLATE_EXPRESSION", ::ES6TaggedTemplateExpressionImpl)

  @JvmField val WITH_CLAUSE: IElementType = build("WITH_CLAUSE", ::JSWithClauseImpl)

  /**
   * From here on, most fields are declared as JSElementType<T>, where T is the PSI type the
   * element type yields, instead of plain IElementType. Java and Kotlin callers can then see the
   * produced PSI type at the declaration.
   */
  @JvmField val FUNCTION_DECLARATION: JSElementType<JSFunction> = JSFunctionElementType()
  @JvmField val PARAMETER_LIST: JSElementType<JSParameterList> = JSParameterListElementType()
  @JvmField val FORMAL_PARAMETER: JSElementType<JSParameter> = JSParameterElementType()
  @JvmField val VARIABLE: JSElementType<JSVariable> = JSVariableElementType()
  @JvmField val ATTRIBUTE: JSElementType<JSAttribute> = JSAttributeElementType()
  @JvmField val ATTRIBUTE_NAME_VALUE_PAIR: JSElementType<JSAttributeNameValuePair> = JSAttributeNameValuePairType()
  @JvmField val ATTRIBUTE_LIST: JSElementType<JSAttributeList> = JSAttributeListElementType()
  @JvmField val PACKAGE_STATEMENT: JSElementType<JSPackageStatement> = JSPackageStatementElementType()
  @JvmField val IMPORT_STATEMENT: JSElementType<JSImportStatement> = JSImportStatementElementType()
  /**
   * EXTENDS_LIST and IMPLEMENTS_LIST are two instances of JSReferenceListElementType, told apart
   * by debug name and identity. EXTENDS_LIST is declared with the concrete class, so only it
   * exposes class-specific members without a cast. IMPLEMENTS_LIST is declared as
   * JSElementType<JSReferenceList>.
   */
  @JvmField val EXTENDS_LIST: JSReferenceListElementType = JSReferenceListElementType("EXTENDS_LIST")
  /**
   * EXTENDS_LIST_MEMBER is declared with its concrete class, like EXTENDS_LIST, and takes no name
   * argument.
   */
  @JvmField val EXTENDS_LIST_MEMBER: JSReferenceListMemberElementType = JSReferenceListMemberElementType()
  /**
   * ES6_EXTENDS_LIST is a separate type yielding ES6ReferenceList. A check against EXTENDS_LIST
   * does not match it, and a check against it does not match EXTENDS_LIST.
   */
  @JvmField val ES6_EXTENDS_LIST: JSElementType<ES6ReferenceList> = ES6ReferenceListElementType()
  @JvmField val IMPLEMENTS_LIST: JSElementType<JSReferenceList> = JSReferenceListElementType("IMPLEMENTS_LIST")

  /**
   * The TypeScript class and class expression types receive explicit debug names and are declared
   * with their concrete classes. Most other TypeScript types in this block take no arguments.
   */
  @JvmField val TYPESCRIPT_CLASS: TypeScriptClassElementType = TypeScriptClassElementType("TYPESCRIPT_CLASS")
  @JvmField val TYPESCRIPT_CLASS_EXPRESSION: TypeScriptClassExpressionElementType = TypeScriptClassExpressionElementType("TYPESCRIPT_CLASS_EXPRESSION")
  @JvmField val TYPESCRIPT_INTERFACE: JSElementType<TypeScriptInterface> = TypeScriptInterfaceElementType()
  @JvmField val TYPESCRIPT_ENUM: JSElementType<TypeScriptEnum> = TypeScriptEnumElementType()
  @JvmField val TYPESCRIPT_TYPE_ALIAS: JSElementType<TypeScriptTypeAlias> = TypeScriptTypeAliasElementType()
  @JvmField val TYPESCRIPT_MODULE: JSElementType<TypeScriptModule> = TypeScriptModuleElementType()
  @JvmField val CALL_SIGNATURE: JSElementType<TypeScriptCallSignature> = TypeScriptCallSignatureElementType()
  /**
   * FUNCTION_SIGNATURE is the one TypeScript type in this block, besides the two class types,
   * whose debug name is passed in here.
   */
  @JvmField val FUNCTION_SIGNATURE: JSElementType<TypeScriptFunctionSignature> = TypeScriptFunctionSignatureElementType("FUNCTION_SIGNATURE")
  @JvmField val TYPESCRIPT_FUNCTION: JSElementType<TypeScriptFunction> = TypeScriptFunctionElementType()
  @JvmField val TYPESCRIPT_FUNCTION_EXPRESSION: JSElementType<TypeScriptFunctionExpression> = TypeScriptFunctionExpressionElementType()
  /**
   * TYPESCRIPT_FUNCTION_PROPERTY is declared with its concrete class rather than through
   * JSElementType, unlike its neighbours.
   */
  @JvmField val TYPESCRIPT_FUNCTION_PROPERTY: TypeScriptFunctionPropertyElementType = TypeScriptFunctionPropertyElementType()
  @JvmField val ES6_DECORATOR: JSElementType<ES6Decorator> = ES6DecoratorElementType()
  /**
   * TYPESCRIPT_NEW_EXPRESSION is a distinct instance from NEW_EXPRESSION below, so a check against
   * one does not match the other.
   */
  @JvmField val TYPESCRIPT_NEW_EXPRESSION: JSElementType<TypeScriptNewExpression> = TypeScriptNewExpressionElementType()

  /**
   * VAR_STATEMENT yields JSVarStatement, a PSI type that FIELD_STATEMENT near the end also yields
   * through a different element type.
   */
  @JvmField val VAR_STATEMENT: JSElementType<JSVarStatement> = JSVarStatementElementType()
  @JvmField val FUNCTION_EXPRESSION: JSElementType<JSFunctionExpression> = JSFunctionExpressionElementType()
  @JvmField val PROPERTY: JSElementType<JSProperty> = JSPropertyElementTypeImpl()
  /**
   * DEFINITION_EXPRESSION, LITERAL_EXPRESSION and ARRAY_LITERAL_EXPRESSION are declared with a
   * nullable PSI type argument, unlike the fields around them.
   */
  @JvmField val DEFINITION_EXPRESSION: JSElementType<JSDefinitionExpression?> = JSDefinitionExpressionElementType()
  @JvmField val LITERAL_EXPRESSION: JSElementType<JSLiteralExpression?> = JSLiteralExpressionElementTypeImpl()
  /**
   * STRING_TEMPLATE_EXPRESSION yields the same JSLiteralExpression interface as LITERAL_EXPRESSION
   * but is a separate element type. A check against LITERAL_EXPRESSION alone does not match
   * template strings.
   */
  @JvmField val STRING_TEMPLATE_EXPRESSION: JSElementType<JSLiteralExpression> = JSStringTemplateExpressionElementType()
  @JvmField val DOC_COMMENT: JSElementType<JSDocComment> = JSDocCommentElementType()
  @JvmField val CALL_EXPRESSION: JSElementType<JSCallExpression> = JSCallExpressionElementType()
  @JvmField val NEW_EXPRESSION: JSElementType<JSNewExpression> = JSNewExpressionElementType()
  @JvmField val OBJECT_LITERAL_EXPRESSION: JSElementType<JSObjectLiteralExpression> = JSObjectLiteralExpressionElementType()
  @JvmField val ARRAY_LITERAL_EXPRESSION: JSElementType<JSArrayLiteralExpression?> = JSArrayLiteralExpressionElementType()
  @JvmField val ASSIGNMENT_EXPRESSION: JSElementType<JSAssignmentExpression> = JSAssignmentExpressionElementType()
  @JvmField val RETURN_STATEMENT: JSElementType<JSReturnStatement> = JSReturnStatementElementType()

  /**
   * DESTRUCTURING_ELEMENT is declared through its own generic class, not JSElementType, so its
   * class-specific members are reachable without a cast.
   */
  @JvmField val DESTRUCTURING_ELEMENT: JSDestructuringElementElementType<JSDestructuringElement> = JSDestructuringElementElementType()
  @JvmField val DESTRUCTURING_OBJECT: JSElementType<JSDestructuringObject> = JSDestructuringObjectElementType()
  @JvmField val DESTRUCTURING_ARRAY: JSElementType<JSDestructuringArray> = JSDestructuringArrayElementType()
  /**
   * DESTRUCTURING_ARRAY_REST takes no arguments and, like the other destructuring types, is a
   * separate instance that code tests by identity.
   */
  @JvmField val DESTRUCTURING_ARRAY_REST: JSElementType<JSDestructuringArrayRestElement> = JSDestructuringArrayRestElementType()
  @JvmField val DESTRUCTURING_PROPERTY: JSElementType<JSDestructuringProperty> = JSDestructuringPropertyElementType()
  @JvmField val DESTRUCTURING_SHORTHANDED_PROPERTY: JSElementType<JSDestructuringShorthandedProperty> = JSDestructuringShorthandedPropertyElementType()
  /**
   * The type argument of SPREAD_EXPRESSION is the implementation class JSSpreadExpressionImpl, not
   * a PSI interface.
   */
  @JvmField val SPREAD_EXPRESSION: JSElementType<JSSpreadExpressionImpl> = JSSpreadExpressionElementType()

  /**
   * TYPE_AS_EXPRESSION is a dedicated class, unlike TYPE_ASSERTION and TYPE_SATISFIES_EXPRESSION
   * above, which come from build.
   */
  @JvmField val TYPE_AS_EXPRESSION: JSElementType<TypeScriptAsExpression> = TypeScriptAsExpressionElementType()

  /**
   * These sets read fields declared above. Moving them above DESTRUCTURING_PROPERTY or
   * DESTRUCTURING_SHORTHANDED_PROPERTY would build them while those fields are still null. A
   * membership test on DESTRUCTURING_PROPERTIES matches exactly those two types.
   */
  @JvmField val DESTRUCTURING_PROPERTIES: TokenSet = TokenSet.create(DESTRUCTURING_PROPERTY, DESTRUCTURING_SHORTHANDED_PROPERTY)
  /**
   * ATTRIBUTE_LISTS joins this object's ATTRIBUTE_LIST with the ActionScript attribute list, so
   * one membership test matches either. Building the set reads ActionScriptElementTypes while this
   * object is still being initialized.
   */
  @JvmField val ATTRIBUTE_LISTS: TokenSet = TokenSet.create(ATTRIBUTE_LIST, ActionScriptElementTypes.ACTIONSCRIPT_ATTRIBUTE_LIST)
  /**
   * DESTRUCTURING_PARAMETER is read by neither set above, so placing it after them does not change
   * their contents.
   */
  @JvmField val DESTRUCTURING_PARAMETER: JSDestructuringParameterElementType = JSDestructuringParameterElementType()

  /**
   * Ten embedded-content types cover five language arguments (null, TYPESCRIPT, TYPESCRIPT_JSX,
   * ECMA_SCRIPT_6 and FLOW_JS), each in a plain group and a MOD_ group. The two TypeScript
   * languages use TypeScriptEmbeddedContentElementType; the rest use JSEmbeddedContentElementType.
   * For example, TS_EMBEDDED_CONTENT and MOD_TS_EMBEDDED_CONTENT both pass TYPESCRIPT and differ
   * only in the prefix TS_ versus MOD_TS_, yet they are distinct types.
   */
  @JvmField val EMBEDDED_CONTENT: JSElementType<JSEmbeddedContent> = JSEmbeddedContentElementType(null, "")
  @JvmField val TS_EMBEDDED_CONTENT: JSElementType<JSEmbeddedContent> = TypeScriptEmbeddedContentElementType(TYPESCRIPT, "TS_")
  @JvmField val TSX_EMBEDDED_CONTENT: JSElementType<JSEmbeddedContent> = TypeScriptEmbeddedContentElementType(TYPESCRIPT_JSX, "TSX_")
  @JvmField val ES6_EMBEDDED_CONTENT: JSElementType<JSEmbeddedContent> = JSEmbeddedContentElementType(ECMA_SCRIPT_6, "ES6_")
  @JvmField val FLOW_EMBEDDED_CONTENT: JSElementType<JSEmbeddedContent> = JSEmbeddedContentElementType(FLOW_JS, "FLOW_")

  /**
   * The MOD_ group mirrors the group above, language for language and in the same order. A
   * language added to one group has no counterpart in the other unless it is added there too.
   */
  @JvmField val MOD_EMBEDDED_CONTENT: JSElementType<JSEmbeddedContent> = JSEmbeddedContentElementType(null, "MOD_")
  @JvmField val MOD_TS_EMBEDDED_CONTENT: JSElementType<JSEmbeddedContent> = TypeScriptEmbeddedContentElementType(TYPESCRIPT, "MOD_TS_")
  @JvmField val MOD_TSX_EMBEDDED_CONTENT: JSElementType<JSEmbeddedContent> = TypeScriptEmbeddedContentElementType(TYPESCRIPT_JSX, "MOD_TSX_")
  @JvmField val MOD_ES6_EMBEDDED_CONTENT: JSElementType<JSEmbeddedContent> = JSEmbeddedContentElementType(ECMA_SCRIPT_6, "MOD_ES6_")
  @JvmField val MOD_FLOW_EMBEDDED_CONTENT: JSElementType<JSEmbeddedContent> = JSEmbeddedContentElementType(FLOW_JS, "MOD_FLOW_")

  /**
   * EMBEDDED_EXPRESSION defines its element type inline, as an anonymous JSElementType subclass,
   * instead of through a named class or build.
   */
  @JvmField val EMBEDDED_EXPRESSION: JSElementType<JSEmbeddedContent> = object : JSElementType<JSEmbeddedContent>("EMBEDDED_EXPRESSION") {
    // construct turns a parsed node of this type into its PSI element. Every EMBEDDED_EXPRESSION
    // node becomes a JSEmbeddedContentImpl, whatever its children are.
    override fun construct(node: ASTNode): PsiElement {
      return JSEmbeddedContentImpl(node)
    }
  }

  /**
   * EMPTY_EXPRESSION is declared with its concrete class, so its class-specific members need no
   * cast.
   */
  @JvmField val EMPTY_EXPRESSION: JSEmptyExpressionElementType = JSEmptyExpressionElementType()
  @JvmField val FUNCTION_PROPERTY: JSElementType<JSFunctionProperty> = JSFunctionPropertyElementTypeImpl()
  /**
   * XML_JS_SCRIPT and XML_JS_GENERIC_ARG_SCRIPT yield the same JSEmbeddedContent PSI type as the
   * embedded-content types above. They are still separate instances, so identity checks keep them
   * apart.
   */
  @JvmField val XML_JS_SCRIPT: JSElementType<JSEmbeddedContent> = JSEmbeddedExpressionElementType()
  @JvmField val XML_JS_GENERIC_ARG_SCRIPT: JSElementType<JSEmbeddedContent> = JSTagGenericArgumentsElementType()
  /**
   * XML_ATTRIBUTE is declared only as IElementType, so its PSI type is not visible from the field.
   */
  @JvmField val XML_ATTRIBUTE: IElementType = JSXmlAttributeElementType()

  /**
   * The ES6 class, field and module types from here on are declared with their concrete
   * element-type classes rather than through JSElementType.
   */
  @JvmField val COMPUTED_NAME: ES6ComputedNameElementType = ES6ComputedNameElementType()
  @JvmField val EXPORT_DEFAULT_ASSIGNMENT: ES6ExportDefaultAssignmentElementType = ES6ExportDefaultAssignmentElementType()
  /**
   * CLASS and CLASS_EXPRESSION pass explicit debug names. They are instances separate from
   * TYPESCRIPT_CLASS and TYPESCRIPT_CLASS_EXPRESSION, so an ES6 class node and a TypeScript class
   * node never share a type.
   */
  @JvmField val CLASS: ES6ClassElementType = ES6ClassElementType("CLASS")
  @JvmField val FIELD: ES6FieldElementType = ES6FieldElementType()
  @JvmField val CLASS_EXPRESSION: ES6ClassExpressionElementType = ES6ClassExpressionElementType("CLASS_EXPRESSION")

  /**
   * Export and import declarations are separate types, so code that handles both must test both.
   */
  @JvmField val EXPORT_DECLARATION: ES6ExportDeclarationElementType = ES6ExportDeclarationElementType()
  @JvmField val IMPORT_DECLARATION: ES6ImportDeclarationElementType = ES6ImportDeclarationElementType()

  /**
   * Aliases and specifiers come in export and import pairs, each side its own type. A check
   * against IMPORT_SPECIFIER does not match EXPORT_SPECIFIER, and the same holds for the aliases.
   */
  @JvmField val EXPORT_SPECIFIER_ALIAS: ES6ExportSpecifierAliasElementType = ES6ExportSpecifierAliasElementType()
  @JvmField val IMPORT_SPECIFIER_ALIAS: ES6ImportSpecifierAliasElementType = ES6ImportSpecifierAliasElementType()

  @JvmField val EXPORT_SPECIFIER: ES6ExportSpecifierElementType = ES6ExportSpecifierElementType()
  @JvmField val IMPORT_SPECIFIER: ES6ImportSpecifierElementType = ES6ImportSpecifierElementType()

  /**
   * FROM_CLAUSE and the binding, named-import and namespace-export types below are each a single
   * instance built with no arguments.
   */
  @JvmField val FROM_CLAUSE: ES6FromClauseElementType = ES6FromClauseElementType()
  @JvmField val IMPORTED_BINDING: ES6ImportedBindingElementType = ES6ImportedBindingElementType()
  @JvmField val EXPORTED_DEFAULT_BINDING: ES6ExportedDefaultBindingElementType = ES6ExportedDefaultBindingElementType()
  @JvmField val NAMED_IMPORTS: ES6NamedImportsElementType = ES6NamedImportsElementType()
  @JvmField val NAMESPACE_EXPORT: ES6NamespaceExportElementType = ES6NamespaceExportElementType()
  /**
   * IMPORT_CALL is a type of its own, so a check against CALL_EXPRESSION alone does not match it.
   */
  @JvmField val IMPORT_CALL: ES6ImportCallElementType = ES6ImportCallElementType()

  /**
   * FIELD_STATEMENT yields JSVarStatement, just as VAR_STATEMENT does, but it is a distinct type.
   * A check against VAR_STATEMENT alone does not match field statements.
   */
  @JvmField val FIELD_STATEMENT: JSElementType<JSVarStatement> = ES6FieldStatementElementType()
  /**
   * ES6_DECORATOR_DECLARATION is separate from ES6_DECORATOR above and is declared with its
   * concrete class.
   */
  @JvmField val ES6_DECORATOR_DECLARATION: ES6DecoratorDeclarationElementType = ES6DecoratorDeclarationElementType()

  /**
   * STATIC_BLOCK is initialized last, and no field in this object reads it.
   */
  @JvmField val STATIC_BLOCK: JSStaticBlockElementType = JSStaticBlockElementType()
}
