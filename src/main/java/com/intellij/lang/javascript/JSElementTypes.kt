/*
 * Collects the JavaScript PSI element types in one object and groups them into TokenSets that
 * parsers and PSI code test nodes against. Most types are looked up by name from a shared factory.
 * The object's properties initialize top to bottom, so each TokenSet may only name fields declared
 * above it; a field declared later would still be null at that point. CALL_SIGNATURE and
 * FUNCTION_SIGNATURE come from the lazily built jsElementTypes holder instead of from the factory
 * directly. Sets built with forAllMatching collect element types by their class rather than by
 * listing them, and TokenSet.orSet joins smaller sets into wider ones such as FUNCTIONS and
 * EXPRESSIONS.
 */
package com.intellij.lang.javascript

import com.intellij.lang.actionscript.BasicActionScriptElementTypes
import com.intellij.lang.javascript.flow.flowJSElementTypes
import com.intellij.lang.javascript.types.JSBlockStatementElementType
import com.intellij.lang.javascript.types.JSFunctionPropertyElementType
import com.intellij.lang.javascript.types.JSPropertyElementType
import com.intellij.lang.javascript.types.JSWhiteSpaceTokenType
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.TokenSet
import com.intellij.psi.xml.XmlElementType
import com.intellij.psi.xml.XmlTokenType
import kotlin.jvm.JvmField

/**
 * Single factory instance, keyed by BasicJavaScriptElementTypesSupplierService, behind every
 * getElementType call below; each element type is requested by its string name.
 */
private val factory = BasicElementTypeFactory(BasicJavaScriptElementTypesSupplierService::class)

/**
 * Built on first read, which happens no later than when JSElementTypes initializes CALL_SIGNATURE.
 * Both signature types are fetched from the factory together at that moment, and lazy returns the
 * cached object on every later read.
 */
val jsElementTypes: JSElementTypeList by lazy {
  object : JSElementTypeList {
    override val callSignature: IElementType = factory.getElementType("CALL_SIGNATURE")
    override val functionSignature: IElementType = factory.getElementType("FUNCTION_SIGNATURE")
  }
}

object JSElementTypes {

    val FUNCTION_DECLARATION: IElementType = factory.getElementType("FUNCTION_DECLARATION")
    @JvmField
    val PARAMETER_LIST: IElementType = factory.getElementType("PARAMETER_LIST")
    @JvmField
    val FORMAL_PARAMETER: IElementType = factory.getElementType("FORMAL_PARAMETER")
    @JvmField
    val VARIABLE: IElementType = factory.getElementType("VARIABLE")
    @JvmField
    val ATTRIBUTE: IElementType = factory.getElementType("ATTRIBUTE")
    @JvmField
    val ATTRIBUTE_NAME_VALUE_PAIR: IElementType = factory.getElementType("ATTRIBUTE_NAME_VALUE_PAIR")
    @JvmField
    val ATTRIBUTE_LIST: IElementType = factory.getElementType("ATTRIBUTE_LIST")
    @JvmField
    val PACKAGE_STATEMENT: IElementType = factory.getElementType("PACKAGE_STATEMENT")
    @JvmField
    val IMPORT_STATEMENT: IElementType = factory.getElementType("IMPORT_STATEMENT")
    @JvmField
    val EXTENDS_LIST: IElementType = factory.getElementType("EXTENDS_LIST")
    @JvmField
    val EXTENDS_LIST_MEMBER: IElementType = factory.getElementType("EXTENDS_LIST_MEMBER")
    @JvmField
    val ES6_EXTENDS_LIST: IElementType = factory.getElementType("ES6_EXTENDS_LIST")
    @JvmField
    val IMPLEMENTS_LIST: IElementType = factory.getElementType("IMPLEMENTS_LIST")
    @JvmField
    val TYPESCRIPT_CLASS: IElementType = factory.getElementType("TYPESCRIPT_CLASS")
    @JvmField
    val TYPESCRIPT_CLASS_EXPRESSION: IElementType = factory.getElementType("TYPESCRIPT_CLASS_EXPRESSION")
    @JvmField
    val TYPESCRIPT_INTERFACE: IElementType = factory.getElementType("TYPESCRIPT_INTERFACE")
    @JvmField
    val TYPESCRIPT_ENUM: IElementType = factory.getElementType("TYPESCRIPT_ENUM")
    @JvmField
    val TYPESCRIPT_TYPE_ALIAS: IElementType = factory.getElementType("TYPESCRIPT_TYPE_ALIAS")
    @JvmField
    val TYPESCRIPT_MODULE: IElementType = factory.getElementType("TYPESCRIPT_MODULE")
    /**
     * Same instance as jsElementTypes.callSignature; reading it here forces the lazy holder to be
     * built while this object initializes.
     */
    @JvmField
    val CALL_SIGNATURE: IElementType = jsElementTypes.callSignature
    /**
     * Same instance as jsElementTypes.functionSignature, read from the holder already built for
     * CALL_SIGNATURE.
     */
    @JvmField
    val FUNCTION_SIGNATURE: IElementType = jsElementTypes.functionSignature
    @JvmField
    val TYPESCRIPT_FUNCTION: IElementType = factory.getElementType("TYPESCRIPT_FUNCTION")
    @JvmField
    val TYPESCRIPT_FUNCTION_EXPRESSION: IElementType = factory.getElementType("TYPESCRIPT_FUNCTION_EXPRESSION")
    @JvmField
    val TYPESCRIPT_FUNCTION_PROPERTY: IElementType = factory.getElementType("TYPESCRIPT_FUNCTION_PROPERTY")
    @JvmField
    val ES6_DECORATOR: IElementType = factory.getElementType("ES6_DECORATOR")
    @JvmField
    val TYPESCRIPT_NEW_EXPRESSION: IElementType = factory.getElementType("TYPESCRIPT_NEW_EXPRESSION")
    @JvmField
    val VAR_STATEMENT: IElementType = factory.getElementType("VAR_STATEMENT")
    @JvmField
    val FUNCTION_EXPRESSION: IElementType = factory.getElementType("FUNCTION_EXPRESSION")
    @JvmField
    val PROPERTY: IElementType = factory.getElementType("PROPERTY")
    // [:a]=obj, obj.a, obj['a']
    @JvmField
    val DEFINITION_EXPRESSION: IElementType = factory.getElementType("DEFINITION_EXPRESSION")
    @JvmField
    val LITERAL_EXPRESSION: IElementType = factory.getElementType("LITERAL_EXPRESSION")
    @JvmField
    val STRING_TEMPLATE_EXPRESSION: IElementType = factory.getElementType("STRING_TEMPLATE_EXPRESSION")
    /**
     * Factory-made element type, not a lexer token, yet COMMENTS lists it next to the lexer's
     * comment tokens.
     */
    @JvmField
    val DOC_COMMENT: IElementType = factory.getElementType("DOC_COMMENT")
    @JvmField
    val CALL_EXPRESSION: IElementType = factory.getElementType("CALL_EXPRESSION")
    @JvmField
    val NEW_EXPRESSION: IElementType = factory.getElementType("NEW_EXPRESSION")
    @JvmField
    val OBJECT_LITERAL_EXPRESSION: IElementType = factory.getElementType("OBJECT_LITERAL_EXPRESSION")
    @JvmField
    val ARRAY_LITERAL_EXPRESSION: IElementType = factory.getElementType("ARRAY_LITERAL_EXPRESSION")
    @JvmField
    val ASSIGNMENT_EXPRESSION: IElementType = factory.getElementType("ASSIGNMENT_EXPRESSION")
    @JvmField
    val RETURN_STATEMENT: IElementType = factory.getElementType("RETURN_STATEMENT")
    @JvmField
    val DESTRUCTURING_ELEMENT: IElementType = factory.getElementType("DESTRUCTURING_ELEMENT") // JSReferenceExpression in destructuring statement
    @JvmField
    val DESTRUCTURING_OBJECT: IElementType = factory.getElementType("DESTRUCTURING_OBJECT") // var {a:b, c} = []
    @JvmField
    val DESTRUCTURING_ARRAY: IElementType = factory.getElementType("DESTRUCTURING_ARRAY") // var [a, b, c] = []
    @JvmField
    val DESTRUCTURING_ARRAY_REST: IElementType = factory.getElementType("DESTRUCTURING_ARRAY_REST") // ...a
    @JvmField
    val DESTRUCTURING_PROPERTY: IElementType = factory.getElementType("DESTRUCTURING_PROPERTY") // a: b or a: {...}
    @JvmField
    val DESTRUCTURING_SHORTHANDED_PROPERTY: IElementType = factory.getElementType("DESTRUCTURING_SHORTHANDED_PROPERTY") // a
    @JvmField
    val SPREAD_EXPRESSION: IElementType = factory.getElementType("SPREAD_EXPRESSION")
    @JvmField
    val TYPE_AS_EXPRESSION: IElementType = factory.getElementType("TYPE_AS_EXPRESSION")
    @JvmField
    val DESTRUCTURING_PARAMETER: IElementType = factory.getElementType("DESTRUCTURING_PARAMETER")
    @JvmField
    val EMBEDDED_CONTENT: IElementType = factory.getElementType("EMBEDDED_CONTENT")
    @JvmField
    val TS_EMBEDDED_CONTENT: IElementType = factory.getElementType("TS_EMBEDDED_CONTENT")
    @JvmField
    val TSX_EMBEDDED_CONTENT: IElementType = factory.getElementType("TSX_EMBEDDED_CONTENT")
    @JvmField
    val ES6_EMBEDDED_CONTENT: IElementType = factory.getElementType("ES6_EMBEDDED_CONTENT")
    @JvmField
    val FLOW_EMBEDDED_CONTENT: IElementType = factory.getElementType("FLOW_EMBEDDED_CONTENT")
    @JvmField
    val MOD_EMBEDDED_CONTENT: IElementType = factory.getElementType("MOD_EMBEDDED_CONTENT")
    @JvmField
    val MOD_TS_EMBEDDED_CONTENT: IElementType = factory.getElementType("MOD_TS_EMBEDDED_CONTENT")
    @JvmField
    val MOD_TSX_EMBEDDED_CONTENT: IElementType = factory.getElementType("MOD_TSX_EMBEDDED_CONTENT")
    @JvmField
    val MOD_ES6_EMBEDDED_CONTENT: IElementType = factory.getElementType("MOD_ES6_EMBEDDED_CONTENT")
    @JvmField
    val MOD_FLOW_EMBEDDED_CONTENT: IElementType = factory.getElementType("MOD_FLOW_EMBEDDED_CONTENT")
    @JvmField
    val EMBEDDED_EXPRESSION: IElementType = factory.getElementType("EMBEDDED_EXPRESSION")
    /**
     * Member of EXPRESSIONS here and also of INITIALIZER_OWNERS in
     * JSExtendedLanguagesTokenSetProvider.
     */
    @JvmField
    val EMPTY_EXPRESSION: IElementType = factory.getElementType("EMPTY_EXPRESSION")
    @JvmField
    val FUNCTION_PROPERTY: IElementType = factory.getElementType("FUNCTION_PROPERTY")
    /**
     * Element type from the factory that XML_TOKENS lists alongside the JSTokenTypes XML lexer
     * tokens.
     */
    @JvmField
    val XML_JS_SCRIPT: IElementType = factory.getElementType("XML_JS_SCRIPT")
    @JvmField
    val XML_JS_GENERIC_ARG_SCRIPT: IElementType = factory.getElementType("XML_JS_GENERIC_ARG_SCRIPT")
    @JvmField
    val XML_ATTRIBUTE: IElementType = factory.getElementType("XML_ATTRIBUTE")
    @JvmField
    val COMPUTED_NAME: IElementType = factory.getElementType("COMPUTED_NAME")
    @JvmField
    val EXPORT_DEFAULT_ASSIGNMENT: IElementType = factory.getElementType("EXPORT_DEFAULT_ASSIGNMENT")
    @JvmField
    val CLASS: IElementType = factory.getElementType("CLASS")
    @JvmField
    val FIELD: IElementType = factory.getElementType("FIELD")
    @JvmField
    val CLASS_EXPRESSION: IElementType = factory.getElementType("CLASS_EXPRESSION")
    @JvmField
    val EXPORT_DECLARATION: IElementType = factory.getElementType("EXPORT_DECLARATION")
    @JvmField
    val IMPORT_DECLARATION: IElementType = factory.getElementType("IMPORT_DECLARATION")
    @JvmField
    val EXPORT_SPECIFIER_ALIAS: IElementType = factory.getElementType("EXPORT_SPECIFIER_ALIAS")
    @JvmField
    val IMPORT_SPECIFIER_ALIAS: IElementType = factory.getElementType("IMPORT_SPECIFIER_ALIAS")
    @JvmField
    val EXPORT_SPECIFIER: IElementType = factory.getElementType("EXPORT_SPECIFIER")
    @JvmField
    val IMPORT_SPECIFIER: IElementType = factory.getElementType("IMPORT_SPECIFIER")
    @JvmField
    val FROM_CLAUSE: IElementType = factory.getElementType("FROM_CLAUSE")
    @JvmField
    val IMPORTED_BINDING: IElementType = factory.getElementType("IMPORTED_BINDING")
    @JvmField
    val EXPORTED_DEFAULT_BINDING: IElementType = factory.getElementType("EXPORTED_DEFAULT_BINDING")
    @JvmField
    val NAMED_IMPORTS: IElementType = factory.getElementType("NAMED_IMPORTS")
    @JvmField
    val NAMESPACE_EXPORT: IElementType = factory.getElementType("NAMESPACE_EXPORT")
    @JvmField
    val IMPORT_CALL: IElementType = factory.getElementType("IMPORT_CALL")
    @JvmField
    val FIELD_STATEMENT: IElementType = factory.getElementType("FIELD_STATEMENT")
    @JvmField
    val ES6_DECORATOR_DECLARATION: IElementType = factory.getElementType("ES6_DECORATOR_DECLARATION")

    @JvmField
    val STATIC_BLOCK: IElementType = factory.getElementType("STATIC_BLOCK")
    
    /**
     * Reuses the platform's XML type itself, so a node typed XML_TEXT by the XML parser also
     * matches this field.
     */
    @JvmField
    val XML_TEXT: IElementType = XmlElementType.XML_TEXT
    /**
     * Likewise the platform's own XML attribute value type, not a JavaScript-specific one.
     */
    @JvmField
    val XML_ATTRIBUTE_VALUE: IElementType = XmlElementType.XML_ATTRIBUTE_VALUE
    @JvmField
    val ARGUMENT_LIST: IElementType = factory.getElementType("ARGUMENT_LIST")
    @JvmField
    val E4X_NAMESPACE_REFERENCE: IElementType = factory.getElementType("E4X_NAMESPACE_REFERENCE")
    @JvmField
    val SUPER_EXPRESSION: IElementType = factory.getElementType("SUPER_EXPRESSION")
    @JvmField
    val GENERIC_SIGNATURE: IElementType = factory.getElementType("GENERIC_SIGNATURE")
    @JvmField
    val CONDITIONAL_COMPILE_VARIABLE_REFERENCE: IElementType = factory.getElementType("CONDITIONAL_COMPILE_VARIABLE_REFERENCE")
    @JvmField
    val BLOCK_STATEMENT_EAGER: IElementType = factory.getElementType("BLOCK_STATEMENT_EAGER")
    @JvmField
    val LABELED_STATEMENT: IElementType = factory.getElementType("LABELED_STATEMENT")
    @JvmField
    val EXPRESSION_STATEMENT: IElementType = factory.getElementType("EXPRESSION_STATEMENT")
    @JvmField
    val DEBUGGER_STATEMENT: IElementType = factory.getElementType("DEBUGGER_STATEMENT")
    @JvmField
    val EMPTY_STATEMENT: IElementType = factory.getElementType("EMPTY_STATEMENT")
    @JvmField
    val IF_STATEMENT: IElementType = factory.getElementType("IF_STATEMENT")
    @JvmField
    val CONTINUE_STATEMENT: IElementType = factory.getElementType("CONTINUE_STATEMENT")
    @JvmField
    val BREAK_STATEMENT: IElementType = factory.getElementType("BREAK_STATEMENT")
    @JvmField
    val WITH_STATEMENT: IElementType = factory.getElementType("WITH_STATEMENT")
    @JvmField
    val THROW_STATEMENT: IElementType = factory.getElementType("THROW_STATEMENT")
    @JvmField
    val TRY_STATEMENT: IElementType = factory.getElementType("TRY_STATEMENT")
    @JvmField
    val CATCH_BLOCK: IElementType = factory.getElementType("CATCH_BLOCK")
    @JvmField
    val CASE_CLAUSE: IElementType = factory.getElementType("CASE_CLAUSE")
    @JvmField
    val SWITCH_STATEMENT: IElementType = factory.getElementType("SWITCH_STATEMENT")
    @JvmField
    val FOR_STATEMENT: IElementType = factory.getElementType("FOR_STATEMENT")
    @JvmField
    val FOR_IN_STATEMENT: IElementType = factory.getElementType("FOR_IN_STATEMENT")
    @JvmField
    val WHILE_STATEMENT: IElementType = factory.getElementType("WHILE_STATEMENT")
    @JvmField
    val DOWHILE_STATEMENT: IElementType = factory.getElementType("DOWHILE_STATEMENT")
    @JvmField
    val THIS_EXPRESSION: IElementType = factory.getElementType("THIS_EXPRESSION")
    @JvmField
    val REFERENCE_EXPRESSION: IElementType = factory.getElementType("REFERENCE_EXPRESSION")
    @JvmField
    val XML_LITERAL_EXPRESSION: IElementType = factory.getElementType("XML_LITERAL_EXPRESSION")
    @JvmField
    val JSX_XML_LITERAL_EXPRESSION: IElementType = factory.getElementType("JSX_XML_LITERAL_EXPRESSION")
    /**
     * Both kinds of XML literal node; declared after the two fields it names, as initialization
     * order requires, and folded into EXPRESSIONS.
     */
    @JvmField
    val XML_LITERALS: TokenSet = TokenSet.create(XML_LITERAL_EXPRESSION, JSX_XML_LITERAL_EXPRESSION)

    @JvmField
    val PARENTHESIZED_EXPRESSION: IElementType = factory.getElementType("PARENTHESIZED_EXPRESSION")
    @JvmField
    val YIELD_EXPRESSION: IElementType = factory.getElementType("YIELD_EXPRESSION")
    @JvmField
    val CONDITIONAL_EXPRESSION: IElementType = factory.getElementType("CONDITIONAL_EXPRESSION")
    @JvmField
    val BINARY_EXPRESSION: IElementType = factory.getElementType("BINARY_EXPRESSION")
    @JvmField
    val PREFIX_EXPRESSION: IElementType = factory.getElementType("PREFIX_EXPRESSION")
    @JvmField
    val THROW_EXPRESSION: IElementType = factory.getElementType("THROW_EXPRESSION")
    @JvmField
    val POSTFIX_EXPRESSION: IElementType = factory.getElementType("POSTFIX_EXPRESSION")
    @JvmField
    val COMMA_EXPRESSION: IElementType = factory.getElementType("COMMA_EXPRESSION")
    /**
     * Plain and TypeScript new expressions; EXPRESSIONS joins this set instead of listing the two
     * types again.
     */
    @JvmField
    val NEW_EXPRESSIONS: TokenSet = TokenSet.create(NEW_EXPRESSION, TYPESCRIPT_NEW_EXPRESSION)
    @JvmField
    val INDEXED_PROPERTY_ACCESS_EXPRESSION: IElementType = factory.getElementType("INDEXED_PROPERTY_ACCESS_EXPRESSION")
    @JvmField
    val TYPE_ASSERTION: IElementType = factory.getElementType("TYPE_ASSERTION")
    @JvmField
    val TYPE_SATISFIES_EXPRESSION: IElementType = factory.getElementType("TYPE_SATISFIES_EXPRESSION")
    @JvmField
    val PIPE_EXPRESSION: IElementType = factory.getElementType("PIPE_EXPRESSION")
    @JvmField
    val NOT_NULL_EXPRESSION: IElementType = factory.getElementType("NOT_NULL_EXPRESSION")
    @JvmField
    val OUTER_LANGUAGE_ELEMENT_EXPRESSION: IElementType = factory.getElementType("OUTER_LANGUAGE_ELEMENT_EXPRESSION")
    @JvmField
    val EXPRESSION_WITH_TYPE_ARGUMENTS: IElementType = factory.getElementType("EXPRESSION_WITH_TYPE_ARGUMENTS")
    @JvmField
    val META_PROPERTY: IElementType = factory.getElementType("META_PROPERTY")
    @JvmField
    val BIND_EXPRESSION: IElementType = factory.getElementType("BIND_EXPRESSION")
    @JvmField
    val DO_EXPRESSION: IElementType = factory.getElementType("DO_EXPRESSION")

    @JvmField
    val TAGGED_TEMPLATE_EXPRESSION: IElementType = factory.getElementType("TAGGED_TEMPLATE_EXPRESSION")
    @JvmField
    val WITH_CLAUSE: IElementType = factory.getElementType("WITH_CLAUSE")
    /**
     * Constructed directly as a JSElementType instead of being looked up through factory, so it is
     * a new instance created when this object initializes.
     */
    @JvmField
    val WITH_ENTRY: IElementType = JSElementType("WITH_ENTRY")

    /**
     * Holds only the object and array patterns; the element, rest and property types inside them
     * are not members.
     */
    @JvmField val DESTRUCTURING_CONTAINERS: TokenSet =
            TokenSet.create(DESTRUCTURING_OBJECT, DESTRUCTURING_ARRAY)
    /**
     * Class expressions across the plain, TypeScript and Flow dialects; the Flow type comes from
     * flowJSElementTypes, outside this object.
     */
    @JvmField val CLASS_EXPRESSIONS: TokenSet =
            TokenSet.create(CLASS_EXPRESSION, TYPESCRIPT_CLASS_EXPRESSION, flowJSElementTypes.flowJsClassExpression)
    /**
     * Function declarations across dialects, including the ActionScript and Flow variants and
     * ES6_DECORATOR_DECLARATION, so decorator declarations count as function declarations wherever
     * this set is tested.
     */
    @JvmField val FUNCTION_DECLARATIONS: TokenSet =
            TokenSet.create(FUNCTION_DECLARATION, TYPESCRIPT_FUNCTION, BasicActionScriptElementTypes.ACTIONSCRIPT_FUNCTION,
                    flowJSElementTypes.flowJsFunction, ES6_DECORATOR_DECLARATION)
    /**
     * Function expression types across the same dialects; unlike FUNCTION_DECLARATIONS, it has no
     * decorator entry.
     */
    @JvmField val FUNCTION_EXPRESSIONS: TokenSet =
            TokenSet.create(FUNCTION_EXPRESSION, TYPESCRIPT_FUNCTION_EXPRESSION,
                    BasicActionScriptElementTypes.ACTIONSCRIPT_FUNCTION_EXPRESSION, flowJSElementTypes.flowJsFunctionExpression)
    @JvmField val FUNCTION_PROPERTIES: TokenSet =
            TokenSet.create(FUNCTION_PROPERTY, TYPESCRIPT_FUNCTION_PROPERTY)
    /**
     * Union of the three function sets, so a node matches if it is a declaration, an expression or
     * a function property; for example, a TYPESCRIPT_FUNCTION_PROPERTY node matches through
     * FUNCTION_PROPERTIES.
     */
    @JvmField val FUNCTIONS: TokenSet =
            TokenSet.orSet(FUNCTION_DECLARATIONS, FUNCTION_EXPRESSIONS, FUNCTION_PROPERTIES)
    /**
     * Explicit list of expression node types, joined with the function expression, new expression
     * and XML literal sets. Only the types named here or in the joined sets are members. An
     * expression type that is not listed does not match, and
     * JSExtendedLanguagesTokenSetProvider.EXPRESSIONS widens this set with every
     * JSExpressionElementType.
     */
    @JvmField val EXPRESSIONS: TokenSet = TokenSet.orSet(
            TokenSet.create(THIS_EXPRESSION,
                    REFERENCE_EXPRESSION,
                    LITERAL_EXPRESSION,
                    PARENTHESIZED_EXPRESSION,
                    ARRAY_LITERAL_EXPRESSION,
                    OBJECT_LITERAL_EXPRESSION,
                    ASSIGNMENT_EXPRESSION,
                    CONDITIONAL_EXPRESSION,
                    BINARY_EXPRESSION,
                    PREFIX_EXPRESSION,
                    THROW_EXPRESSION,
                    POSTFIX_EXPRESSION,
                    COMMA_EXPRESSION,
                    INDEXED_PROPERTY_ACCESS_EXPRESSION,
                    PIPE_EXPRESSION,
                    CALL_EXPRESSION,
                    DEFINITION_EXPRESSION,
                    SUPER_EXPRESSION,
                    STRING_TEMPLATE_EXPRESSION,
                    TYPE_ASSERTION,
                    YIELD_EXPRESSION,
                    CLASS_EXPRESSION,
                    META_PROPERTY,
                    DO_EXPRESSION,
                    TYPE_AS_EXPRESSION,
                    TYPE_SATISFIES_EXPRESSION,
                    NOT_NULL_EXPRESSION,
                    TYPESCRIPT_CLASS_EXPRESSION,
                    flowJSElementTypes.typeCast,
                    flowJSElementTypes.flowJsClassExpression,
                    BIND_EXPRESSION,
                    SPREAD_EXPRESSION,
                    IMPORT_CALL,
                    TAGGED_TEMPLATE_EXPRESSION,
                    EMPTY_EXPRESSION,
                    OUTER_LANGUAGE_ELEMENT_EXPRESSION,
                    EXPRESSION_WITH_TYPE_ARGUMENTS
            ),
            FUNCTION_EXPRESSIONS,
            NEW_EXPRESSIONS,
            XML_LITERALS)

    /**
     * Both forms of extends list; EXTENDS_IMPLEMENTS_LISTS below adds IMPLEMENTS_LIST to the same
     * two.
     */
    @JvmField val EXTENDS_LISTS: TokenSet = TokenSet.create(EXTENDS_LIST, ES6_EXTENDS_LIST)
    @JvmField val EXTENDS_IMPLEMENTS_LISTS: TokenSet =
            TokenSet.create(EXTENDS_LIST, IMPLEMENTS_LIST, ES6_EXTENDS_LIST)
    /**
     * Tokens accepted between a qualifier and the name it qualifies; code testing this set treats
     * DOT and ELVIS alike.
     */
    @JvmField val REFERENCE_QUALIFIER_DELIMITERS: TokenSet = TokenSet.create(JSTokenTypes.DOT, JSTokenTypes.ELVIS)

    /**
     * forAllMatching scans the element types registered when this line runs and keeps those that
     * are JSBlockStatementElementType instances; a block statement type registered afterwards is
     * not in the set.
     */
    @JvmField val BLOCK_STATEMENTS: TokenSet = TokenSet.forAllMatching { it is JSBlockStatementElementType }
    /**
     * Same kind of scan, keeping JSEqualElementType instances; these are element types, unlike the
     * lexer operator tokens in JSTokenTypes.
     */
    @JvmField val EQUAL_SIGNS: TokenSet = TokenSet.forAllMatching { it is JSEqualElementType }
    /**
     * Union of the lexer's assignment operator tokens and the equal-sign element types, so either
     * kind passes an assignment-operator check.
     */
    @JvmField val ASSIGNMENT_OPERATIONS: TokenSet = TokenSet.orSet(JSTokenTypes.ASSIGNMENT_OPERATIONS, EQUAL_SIGNS)
    /**
     * Parser whitespace tokens, XML tag whitespace, the platform's XML_REAL_WHITE_SPACE and every
     * JSWhiteSpaceTokenType registered by now. XML_TAG_WHITE_SPACE is also in COMMENTS below, so
     * it matches both sets.
     */
    @JvmField val WHITE_SPACES: TokenSet = TokenSet.orSet(JSTokenTypes.PARSER_WHITE_SPACE_TOKENS,
            TokenSet.create(JSTokenTypes.XML_TAG_WHITE_SPACE, XmlTokenType.XML_REAL_WHITE_SPACE),
            TokenSet.forAllMatching { elementType -> elementType is JSWhiteSpaceTokenType })

    /**
     * Matches by class when this field initializes, so it covers every property and function
     * property element type registered by then without naming any of them.
     */
    @JvmField val PROPERTIES: TokenSet = TokenSet.forAllMatching { elementType ->
        elementType is JSPropertyElementType || elementType is JSFunctionPropertyElementType
    }

    /**
     * Lexer tokens for inline XML, plus the XML_JS_SCRIPT and XML_JS_GENERIC_ARG_SCRIPT element
     * types from this object; both are declared above, as initialization order needs.
     */
    @JvmField val XML_TOKENS: TokenSet = TokenSet.create(JSTokenTypes.XML_START_TAG_START,
            JSTokenTypes.XML_START_TAG_LIST,
            JSTokenTypes.XML_END_TAG_LIST,
            JSTokenTypes.XML_END_TAG_START,
            JSTokenTypes.XML_EMPTY_TAG_END,
            JSTokenTypes.XML_NAME,
            JSTokenTypes.XML_TAG_NAME,
            XML_JS_GENERIC_ARG_SCRIPT,
            JSTokenTypes.XML_ATTR_EQUAL,
            JSTokenTypes.XML_ATTR_VALUE,
            JSTokenTypes.XML_ATTR_VALUE_START,
            JSTokenTypes.XML_ATTR_VALUE_END,
            JSTokenTypes.XML_TAG_END,
            XML_JS_SCRIPT,
            JSTokenTypes.XML_TAG_CONTENT,
            JSTokenTypes.XML_STYLE_COMMENT,
            JSTokenTypes.XML_ENTITY_REF,
            JSTokenTypes.XML_TAG_WHITE_SPACE,
            JSTokenTypes.XML_LBRACE,
            JSTokenTypes.XML_RBRACE)
    /**
     * Besides line, block and doc comments, this set counts XML comments, CDATA start and end
     * markers, XML tag whitespace and JSP_TEXT, so code that skips comments also skips those
     * tokens.
     */
    @JvmField val COMMENTS: TokenSet = TokenSet.create(JSTokenTypes.END_OF_LINE_COMMENT,
            DOC_COMMENT,
            JSTokenTypes.C_STYLE_COMMENT,
            JSTokenTypes.XML_STYLE_COMMENT,
            JSTokenTypes.CDATA_START,
            JSTokenTypes.CDATA_END,
            JSTokenTypes.XML_STYLE_COMMENT_START,
            JSTokenTypes.XML_TAG_WHITE_SPACE,
            JSTokenTypes.JSP_TEXT)

    /**
     * Built only from COMMENTS and JSTokenTypes.PARSER_WHITE_SPACE_TOKENS, not from WHITE_SPACES.
     * The class-matched whitespace types and XML_REAL_WHITE_SPACE are members only if those two
     * sets already hold them.
     */
    @JvmField val COMMENTS_AND_WHITESPACES: TokenSet =
            TokenSet.orSet(COMMENTS, JSTokenTypes.PARSER_WHITE_SPACE_TOKENS)

}
