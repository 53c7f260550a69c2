/*
 * Declares, in one Kotlin object, the token types for JavaScript-family source and the token sets
 * that group them. Each single-token field holds one of three things: a new JSElementType made
 * from a debug name, a new JSKeywordElementType made from keyword text, or an existing platform
 * instance from TokenType or XmlTokenType. The platform instances are the same objects the
 * platform itself uses. The TokenSet fields at the end are built with TokenSet.create and
 * TokenSet.orSet from fields declared above them. Object properties initialize in textual order,
 * so every set must stay below every token it names. @JvmField lets Java code read each member as
 * a plain static field with no getter.
 */
package com.intellij.lang.javascript

import com.intellij.psi.TokenType
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.TokenSet
import com.intellij.psi.xml.XmlTokenType
import kotlin.jvm.JvmField

/**
 * As a Kotlin object, every member is created once, when the class is first loaded, and that
 * single instance is shared by all callers. Adding a token means adding a field here and also
 * listing it in each set below where it belongs, because the sets are fixed when they are built
 * and are not derived from the fields automatically.
 */
object JSTokenTypes {
  @JvmField
  val IDENTIFIER: IElementType = JSElementType("IDENTIFIER")

  /**
   * This is a separate type from IDENTIFIER, so a check against IDENTIFIER alone does not match
   * it.
   */
  @JvmField
  val PRIVATE_IDENTIFIER: IElementType = JSElementType("PRIVATE_IDENTIFIER")

  /**
   * identifies either [IDENTIFIER] or [PRIVATE_IDENTIFIER]
   */
  @JvmField
  val ANY_IDENTIFIER: IElementType = JSElementType("ANY_IDENTIFIER")

  /**
   * This reuses the platform's shared whitespace instance rather than creating a
   * JavaScript-specific one, so comparisons against TokenType.WHITE_SPACE made elsewhere also
   * match JavaScript whitespace.
   */
  @JvmField
  val WHITE_SPACE: IElementType = TokenType.WHITE_SPACE

  /**
   * The set holds only WHITE_SPACE. XML_TAG_WHITE_SPACE and all comment types are not members, so
   * code that uses this set to skip tokens still sees them.
   */
  @JvmField
  val PARSER_WHITE_SPACE_TOKENS: TokenSet = TokenSet.create(WHITE_SPACE)

  /**
   * Like WHITE_SPACE, this is the platform's own instance, so platform checks for unlexable text
   * apply to JavaScript tokens unchanged.
   */
  @JvmField
  val BAD_CHARACTER: IElementType = TokenType.BAD_CHARACTER

  /**
   * This is the only member of END_OF_LINE_COMMENTS. C_STYLE_COMMENT and XML_STYLE_COMMENT are
   * distinct types that no set in this object includes.
   */
  @JvmField
  val END_OF_LINE_COMMENT: IElementType = JSElementType("END_OF_LINE_COMMENT")

  @JvmField
  val C_STYLE_COMMENT: IElementType = JSElementType("C_STYLE_COMMENT")

  @JvmField
  val XML_STYLE_COMMENT: IElementType = JSElementType("XML_STYLE_COMMENT")

  /**
   * This is a distinct type from XML_STYLE_COMMENT, so a comparison against one never matches the
   * other.
   */
  @JvmField
  val XML_STYLE_COMMENT_START: IElementType = JSElementType("XML_STYLE_COMMENT_START")

  @JvmField
  val XML_JS_TEXT: IElementType = JSElementType("XML_JS_TEXT")

  /**
   * This is a single-member set wrapping XML_JS_TEXT. JSP_TEXT, declared further down, is a
   * different type and is not included.
   */
  @JvmField
  val XML_JS_TEXT_SET: TokenSet = TokenSet.create(XML_JS_TEXT)

  /**
   * XML_LBRACE and XML_RBRACE are separate from LBRACE and RBRACE. Only LBRACES and RBRACES at the
   * end treat each pair as one kind.
   */
  @JvmField
  val XML_LBRACE: IElementType = JSElementType("XML_LBRACE")

  @JvmField
  val XML_RBRACE: IElementType = JSElementType("XML_RBRACE")

  //----------------------------- KEYWORDS ----------------------

  @JvmField
  val BREAK_KEYWORD: IElementType = JSKeywordElementType("break")

  @JvmField
  val CASE_KEYWORD: IElementType = JSKeywordElementType("case")

  @JvmField
  val CATCH_KEYWORD: IElementType = JSKeywordElementType("catch")

  /**
   * CONST_KEYWORD belongs to both VAR_MODIFIERS_WITHOUT_USING and TYPE_PARAMETER_MODIFIERS, so
   * membership alone does not tell which role a given occurrence plays.
   */
  @JvmField
  val CONST_KEYWORD: IElementType = JSKeywordElementType("const")

  @JvmField
  val CONTINUE_KEYWORD: IElementType = JSKeywordElementType("continue")

  @JvmField
  val DEBUGGER_KEYWORD: IElementType = JSKeywordElementType("debugger")

  @JvmField
  val DELETE_KEYWORD: IElementType = JSKeywordElementType("delete")

  @JvmField
  val DEFAULT_KEYWORD: IElementType = JSKeywordElementType("default")

  @JvmField
  val DO_KEYWORD: IElementType = JSKeywordElementType("do")

  @JvmField
  val ELSE_KEYWORD: IElementType = JSKeywordElementType("else")

  @JvmField
  val FINALLY_KEYWORD: IElementType = JSKeywordElementType("finally")

  @JvmField
  val FOR_KEYWORD: IElementType = JSKeywordElementType("for")

  @JvmField
  val FUNCTION_KEYWORD: IElementType = JSKeywordElementType("function")

  @JvmField
  val IF_KEYWORD: IElementType = JSKeywordElementType("if")

  /**
   * One type serves three roles here: it is in RELATIONAL_OPERATIONS, in MODIFIERS and in
   * TYPE_PARAMETER_MODIFIERS. Only the surrounding context can tell them apart.
   */
  @JvmField
  val IN_KEYWORD: IElementType = JSKeywordElementType("in")

  /**
   * OUT_KEYWORD is paired with IN_KEYWORD in both MODIFIERS and TYPE_PARAMETER_MODIFIERS.
   */
  @JvmField
  val OUT_KEYWORD: IElementType = JSKeywordElementType("out")

  @JvmField
  val INSTANCEOF_KEYWORD: IElementType = JSKeywordElementType("instanceof")

  @JvmField
  val OF_KEYWORD: IElementType = JSKeywordElementType("of")

  @JvmField
  val NEW_KEYWORD: IElementType = JSKeywordElementType("new")

  @JvmField
  val RETURN_KEYWORD: IElementType = JSKeywordElementType("return")

  @JvmField
  val SWITCH_KEYWORD: IElementType = JSKeywordElementType("switch")

  @JvmField
  val THIS_KEYWORD: IElementType = JSKeywordElementType("this")

  @JvmField
  val THROW_KEYWORD: IElementType = JSKeywordElementType("throw")

  @JvmField
  val TRY_KEYWORD: IElementType = JSKeywordElementType("try")

  @JvmField
  val TYPEOF_KEYWORD: IElementType = JSKeywordElementType("typeof")

  @JvmField
  val VAR_KEYWORD: IElementType = JSKeywordElementType("var")

  @JvmField
  val VOID_KEYWORD: IElementType = JSKeywordElementType("void")

  @JvmField
  val WHILE_KEYWORD: IElementType = JSKeywordElementType("while")

  @JvmField
  val WITH_KEYWORD: IElementType = JSKeywordElementType("with")

  @JvmField
  val PACKAGE_KEYWORD: IElementType = JSKeywordElementType("package")

  @JvmField
  val IMPORT_KEYWORD: IElementType = JSKeywordElementType("import")

  @JvmField
  val CLASS_KEYWORD: IElementType = JSKeywordElementType("class")

  @JvmField
  val DECORATOR_KEYWORD: IElementType = JSKeywordElementType("decorator")

  @JvmField
  val INTERFACE_KEYWORD: IElementType = JSKeywordElementType("interface")

  @JvmField
  val PUBLIC_KEYWORD: IElementType = JSKeywordElementType("public")

  @JvmField
  val STATIC_KEYWORD: IElementType = JSKeywordElementType("static")

  @JvmField
  val INTERNAL_KEYWORD: IElementType = JSKeywordElementType("internal")

  @JvmField
  val FINAL_KEYWORD: IElementType = JSKeywordElementType("final")

  @JvmField
  val DYNAMIC_KEYWORD: IElementType = JSKeywordElementType("dynamic")

  @JvmField
  val NATIVE_KEYWORD: IElementType = JSKeywordElementType("native")

  @JvmField
  val VIRTUAL_KEYWORD: IElementType = JSKeywordElementType("virtual")

  @JvmField
  val AWAIT_KEYWORD: IElementType = JSKeywordElementType("await")

  @JvmField
  val ENUM_KEYWORD: IElementType = JSKeywordElementType("enum")

  @JvmField
  val TYPE_KEYWORD: IElementType = JSKeywordElementType("type")

  @JvmField
  val EXPORT_KEYWORD: IElementType = JSKeywordElementType("export")

  @JvmField
  val MODULE_KEYWORD: IElementType = JSKeywordElementType("module")

  @JvmField
  val GLOBAL_KEYWORD: IElementType = JSKeywordElementType("global")

  @JvmField
  val DECLARE_KEYWORD: IElementType = JSKeywordElementType("declare")

  @JvmField
  val REQUIRE_KEYWORD: IElementType = JSKeywordElementType("require")

  @JvmField
  val NUMBER_KEYWORD: IElementType = JSKeywordElementType("number")

  @JvmField
  val STRING_KEYWORD: IElementType = JSKeywordElementType("string")

  @JvmField
  val BOOLEAN_KEYWORD: IElementType = JSKeywordElementType("boolean")

  @JvmField
  val ANY_KEYWORD: IElementType = JSKeywordElementType("any")

  @JvmField
  val SYMBOL_KEYWORD: IElementType = JSKeywordElementType("symbol")

  @JvmField
  val BIGINT_KEYWORD: IElementType = JSKeywordElementType("bigint")

  @JvmField
  val FROM_KEYWORD: IElementType = JSKeywordElementType("from")

  @JvmField
  val ABSTRACT_KEYWORD: IElementType = JSKeywordElementType("abstract")

  @JvmField
  val READONLY_KEYWORD: IElementType = JSKeywordElementType("readonly")

  @JvmField
  val NEVER_KEYWORD: IElementType = JSKeywordElementType("never")

  @JvmField
  val UNKNOWN_KEYWORD: IElementType = JSKeywordElementType("unknown")

  /**
   * The field name differs from its keyword text, which is "object". Search by the text when
   * tracing where the word is lexed.
   */
  @JvmField
  val OBJECT_TYPE_KEYWORD: IElementType = JSKeywordElementType("object")

  @JvmField
  val KEYOF_KEYWORD: IElementType = JSKeywordElementType("keyof")

  @JvmField
  val INFER_KEYWORD: IElementType = JSKeywordElementType("infer")

  @JvmField
  val AWAITED_KEYWORD: IElementType = JSKeywordElementType("awaited")

  @JvmField
  val INTRINSIC_KEYWORD: IElementType = JSKeywordElementType("intrinsic")

  @JvmField
  val NAMESPACE_KEYWORD: IElementType = JSKeywordElementType("namespace")

  @JvmField
  val EXTENDS_KEYWORD: IElementType = JSKeywordElementType("extends")

  @JvmField
  val IMPLEMENTS_KEYWORD: IElementType = JSKeywordElementType("implements")

  @JvmField
  val USE_KEYWORD: IElementType = JSKeywordElementType("use")

  @JvmField
  val PRIVATE_KEYWORD: IElementType = JSKeywordElementType("private")

  @JvmField
  val PROTECTED_KEYWORD: IElementType = JSKeywordElementType("protected")

  @JvmField
  val ACCESSOR_KEYWORD: IElementType = JSKeywordElementType("accessor")

  @JvmField
  val OVERRIDE_KEYWORD: IElementType = JSKeywordElementType("override")

  @JvmField
  val SUPER_KEYWORD: IElementType = JSKeywordElementType("super")

  @JvmField
  val INCLUDE_KEYWORD: IElementType = JSKeywordElementType("include")

  /**
   * IS_KEYWORD is added by hand to both OPERATIONS and BOOLEAN_RESULT_OPERATIONS, because it is
   * not in RELATIONAL_OPERATIONS or EQUALITY_OPERATIONS.
   */
  @JvmField
  val IS_KEYWORD: IElementType = JSKeywordElementType("is")

  @JvmField
  val ASSERT_KEYWORD: IElementType = JSKeywordElementType("assert")

  @JvmField
  val DEFER_KEYWORD: IElementType = JSKeywordElementType("defer")

  @JvmField
  val SOURCE_KEYWORD: IElementType = JSKeywordElementType("source")

  @JvmField
  val ASSERTS_KEYWORD: IElementType = JSKeywordElementType("asserts")

  /**
   * AS_KEYWORD appears only in OPERATIONS; it is not in any boolean-result or arithmetic set.
   * SATISFIES_KEYWORD below is in no set at all.
   */
  @JvmField
  val AS_KEYWORD: IElementType = JSKeywordElementType("as")

  @JvmField
  val SATISFIES_KEYWORD: IElementType = JSKeywordElementType("satisfies")

  @JvmField
  val GET_KEYWORD: IElementType = JSKeywordElementType("get")

  @JvmField
  val SET_KEYWORD: IElementType = JSKeywordElementType("set")

  @JvmField
  val EACH_KEYWORD: IElementType = JSKeywordElementType("each")

  @JvmField
  val INT_KEYWORD: IElementType = JSKeywordElementType("int")

  @JvmField
  val UINT_KEYWORD: IElementType = JSKeywordElementType("uint")

  @JvmField
  val ASYNC_KEYWORD: IElementType = JSKeywordElementType("async")

  @JvmField
  val MIXED_KEYWORD: IElementType = JSKeywordElementType("mixed")

  @JvmField
  val GOTO_KEYWORD: IElementType = JSKeywordElementType("goto")

  /**
   * USING_KEYWORD is kept out of VAR_MODIFIERS_WITHOUT_USING and added only in VAR_MODIFIERS. That
   * lets callers choose whether a declaration introduced by this keyword counts.
   */
  @JvmField
  val USING_KEYWORD: IElementType = JSKeywordElementType("using")

  @JvmField
  val MIXINS_KEYWORD: IElementType = JSKeywordElementType("mixins")

  @JvmField
  val OPAQUE_KEYWORD: IElementType = JSKeywordElementType("opaque")

  @JvmField
  val PROTO_KEYWORD: IElementType = JSKeywordElementType("proto")

  @JvmField
  val ALIAS_KEYWORD: IElementType = JSKeywordElementType("alias")

  @JvmField
  val PROPERTY_KEYWORD: IElementType = JSKeywordElementType("property")

  @JvmField
  val SIGNAL_KEYWORD: IElementType = JSKeywordElementType("signal")

  @JvmField
  val REAL_KEYWORD: IElementType = JSKeywordElementType("real")

  @JvmField
  val REQUIRED_KEYWORD: IElementType = JSKeywordElementType("required")

  @JvmField
  val PRAGMA_KEYWORD: IElementType = JSKeywordElementType("pragma")

  /**
   * This is the only keyword text in this object that starts with an uppercase letter; every other
   * keyword here is all lowercase.
   */
  @JvmField
  val SINGLETON_KEYWORD: IElementType = JSKeywordElementType("Singleton")

  @JvmField
  val LIST_KEYWORD: IElementType = JSKeywordElementType("list")

  @JvmField
  val URL_KEYWORD: IElementType = JSKeywordElementType("url")

  @JvmField
  val BOOL_KEYWORD: IElementType = JSKeywordElementType("bool")

  @JvmField
  val DOUBLE_KEYWORD: IElementType = JSKeywordElementType("double")

  @JvmField
  val ON_KEYWORD: IElementType = JSKeywordElementType("on")

  @JvmField
  val COMPONENT_KEYWORD: IElementType = JSKeywordElementType("component")

  /**
   * From here on, most XML_* fields alias XmlTokenType instances, so they are identical to the
   * tokens of the platform's XML support. The two tag-list fields that follow are the exception:
   * they are new JSElementType objects.
   */
  @JvmField
  val XML_START_TAG_START: IElementType = XmlTokenType.XML_START_TAG_START

  /**
   * The debug name "XML_TAG__LIST_START", with a double underscore, differs from the field name.
   * The same pattern holds for XML_END_TAG_LIST with "XML_TAG__LIST_END".
   */
  @JvmField
  val XML_START_TAG_LIST: IElementType = JSElementType("XML_TAG__LIST_START")

  @JvmField
  val XML_END_TAG_LIST: IElementType = JSElementType("XML_TAG__LIST_END")

  @JvmField
  val XML_END_TAG_START: IElementType = XmlTokenType.XML_END_TAG_START

  /**
   * Several local names differ from their XmlTokenType sources. XML_EMPTY_TAG_END maps to
   * XML_EMPTY_ELEMENT_END, XML_ATTR_EQUAL to XML_EQ, and XML_TAG_CONTENT to XML_DATA_CHARACTERS,
   * so look up the right-hand name when reading platform code.
   */
  @JvmField
  val XML_EMPTY_TAG_END: IElementType = XmlTokenType.XML_EMPTY_ELEMENT_END

  @JvmField
  val XML_NAME: IElementType = XmlTokenType.XML_NAME

  @JvmField
  val XML_TAG_NAME: IElementType = XmlTokenType.XML_TAG_NAME

  @JvmField
  val XML_ATTR_EQUAL: IElementType = XmlTokenType.XML_EQ

  @JvmField
  val XML_TAG_END: IElementType = XmlTokenType.XML_TAG_END

  @JvmField
  val XML_ATTR_VALUE: IElementType = XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN

  @JvmField
  val XML_ATTR_VALUE_START: IElementType = XmlTokenType.XML_ATTRIBUTE_VALUE_START_DELIMITER

  @JvmField
  val XML_ATTR_VALUE_END: IElementType = XmlTokenType.XML_ATTRIBUTE_VALUE_END_DELIMITER

  @JvmField
  val XML_TAG_CONTENT: IElementType = XmlTokenType.XML_DATA_CHARACTERS

  @JvmField
  val XML_ENTITY_REF: IElementType = XmlTokenType.XML_ENTITY_REF_TOKEN

  /**
   * This whitespace type is different from WHITE_SPACE and is not in PARSER_WHITE_SPACE_TOKENS.
   */
  @JvmField
  val XML_TAG_WHITE_SPACE: IElementType = XmlTokenType.TAG_WHITE_SPACE

  @JvmField
  val JSP_TEXT: IElementType = JSElementType("JSP_TEXT")

  @JvmField
  val YIELD_KEYWORD: IElementType = JSKeywordElementType("yield")

  @JvmField
  val LET_KEYWORD: IElementType = JSKeywordElementType("let")

  /**
   * TRUE_KEYWORD and FALSE_KEYWORD are grouped in BOOLEAN_LITERALS but are not in LITERALS.
   */
  @JvmField
  val TRUE_KEYWORD: IElementType = JSKeywordElementType("true")

  @JvmField
  val FALSE_KEYWORD: IElementType = JSKeywordElementType("false")

  /**
   * NULL_KEYWORD and UNDEFINED_KEYWORD belong to none of the literal sets defined here.
   */
  @JvmField
  val NULL_KEYWORD: IElementType = JSKeywordElementType("null")

  @JvmField
  val UNDEFINED_KEYWORD: IElementType = JSKeywordElementType("undefined")

  //----------------------------------------- LITERALS

  @JvmField
  val NUMERIC_LITERAL: IElementType = JSElementType("NUMERIC_LITERAL")

  /**
   * STRING_LITERAL is a member of both STRING_LITERALS and LITERALS.
   */
  @JvmField
  val STRING_LITERAL: IElementType = JSElementType("STRING_LITERAL")

  /**
   * STRING_LITERAL_PART and STRING_TEMPLATE_PART belong to no set in this object, so the literal
   * sets below do not cover pieces of a string.
   */
  @JvmField
  val STRING_LITERAL_PART: IElementType = JSElementType("STRING_LITERAL_PART")

  @JvmField
  val SINGLE_QUOTE_STRING_LITERAL: IElementType = JSElementType("SINGLE_QUOTE_STRING_LITERAL")

  /**
   * REGEXP_LITERAL is in LITERALS but not in STRING_LITERALS.
   */
  @JvmField
  val REGEXP_LITERAL: IElementType = JSElementType("REGEXP_LITERAL")

  @JvmField
  val STRING_TEMPLATE_PART: IElementType = JSElementType("STRING_TEMPLATE_PART")


  //---------------------------------------------- OPERATORS

  @JvmField
  val LBRACE: IElementType = JSElementType("LBRACE")

  @JvmField
  val RBRACE: IElementType = JSElementType("RBRACE")

  @JvmField
  val LPAR: IElementType = JSElementType("LPAR")

  @JvmField
  val RPAR: IElementType = JSElementType("RPAR")

  @JvmField
  val LBRACKET: IElementType = JSElementType("LBRACKET")

  @JvmField
  val RBRACKET: IElementType = JSElementType("RBRACKET")

  @JvmField
  val DOT: IElementType = JSElementType("DOT")

  @JvmField
  val ELVIS: IElementType = JSElementType("ELVIS")

  @JvmField
  val SEMICOLON: IElementType = JSElementType("SEMICOLON")

  @JvmField
  val COMMA: IElementType = JSElementType("COMMA")

  /**
   * LBRACE_OR and OR_RBRACE are not included in LBRACES or RBRACES.
   */
  @JvmField
  val LBRACE_OR: IElementType = JSElementType("LBRACE_OR")

  @JvmField
  val OR_RBRACE: IElementType = JSElementType("OR_RBRACE")

  @JvmField
  val LT: IElementType = JSElementType("LT")

  @JvmField
  val GT: IElementType = JSElementType("GT")

  @JvmField
  val LE: IElementType = JSElementType("LE")

  @JvmField
  val GE: IElementType = JSElementType("GE")

  @JvmField
  val EQEQ: IElementType = JSElementType("EQEQ")

  @JvmField
  val NE: IElementType = JSElementType("NE")

  @JvmField
  val EQEQEQ: IElementType = JSElementType("EQEQEQ")

  @JvmField
  val NEQEQ: IElementType = JSElementType("NEQEQ")

  /**
   * PLUS is listed in ASSOC_OPERATIONS, ADDITIVE_OPERATIONS and UNARY_OPERATIONS. MINUS is in
   * ADDITIVE_OPERATIONS and UNARY_OPERATIONS but not in ASSOC_OPERATIONS.
   */
  @JvmField
  val PLUS: IElementType = JSElementType("PLUS")

  @JvmField
  val MINUS: IElementType = JSElementType("MINUS")

  @JvmField
  val MULT: IElementType = JSElementType("MULT")

  /**
   * MULTMULT is neither in MULTIPLICATIVE_OPERATIONS nor in ASSOC_OPERATIONS. It reaches
   * ARITHMETIC_OPERATIONS and OPERATIONS only through the singleton sets added there explicitly.
   */
  @JvmField
  val MULTMULT: IElementType = JSElementType("MULTMULT")

  @JvmField
  val PERC: IElementType = JSElementType("PERC")

  @JvmField
  val PLUSPLUS: IElementType = JSElementType("PLUSPLUS")

  @JvmField
  val MINUSMINUS: IElementType = JSElementType("MINUSMINUS")

  @JvmField
  val LTLT: IElementType = JSElementType("LTLT")

  @JvmField
  val GTGT: IElementType = JSElementType("GTGT")

  @JvmField
  val GTGTGT: IElementType = JSElementType("GTGTGT")

  @JvmField
  val AND: IElementType = JSElementType("AND")

  @JvmField
  val OR: IElementType = JSElementType("OR")

  @JvmField
  val XOR: IElementType = JSElementType("XOR")

  @JvmField
  val EXCL: IElementType = JSElementType("EXCL")

  @JvmField
  val TILDE: IElementType = JSElementType("TILDE")

  @JvmField
  val ANDAND: IElementType = JSElementType("ANDAND")

  @JvmField
  val AND_AND_EQ: IElementType = JSElementType("AND_AND_EQ")

  @JvmField
  val OROR: IElementType = JSElementType("OROR")

  @JvmField
  val OR_OR_EQ: IElementType = JSElementType("OR_OR_EQ")

  @JvmField
  val QUEST: IElementType = JSElementType("QUEST")

  @JvmField
  val QUEST_QUEST: IElementType = JSElementType("QUEST_QUEST")

  @JvmField
  val QUEST_QUEST_EQ: IElementType = JSElementType("QUEST_QUEST_EQ")

  @JvmField
  val COLON: IElementType = JSElementType("COLON")

  /**
   * Unlike the operators around it, EQ is built from JSEqualElementType, not JSElementType. It
   * enters ASSIGNMENT_OPERATIONS through its own singleton set and is kept out of
   * ASSIGNMENT_MODIFYING_OPERATIONS.
   */
  @JvmField
  val EQ: IElementType = JSEqualElementType()

  @JvmField
  val PLUSEQ: IElementType = JSElementType("PLUSEQ")

  @JvmField
  val MINUSEQ: IElementType = JSElementType("MINUSEQ")

  @JvmField
  val MULTEQ: IElementType = JSElementType("MULTEQ")

  @JvmField
  val MULTMULTEQ: IElementType = JSElementType("MULTMULTEQ")

  @JvmField
  val PERCEQ: IElementType = JSElementType("PERCEQ")

  @JvmField
  val LTLTEQ: IElementType = JSElementType("LTLTEQ")

  @JvmField
  val GTGTEQ: IElementType = JSElementType("GTGTEQ")

  @JvmField
  val GTGTGTEQ: IElementType = JSElementType("GTGTGTEQ")

  @JvmField
  val ANDEQ: IElementType = JSElementType("ANDEQ")

  @JvmField
  val OREQ: IElementType = JSElementType("OREQ")

  @JvmField
  val XOREQ: IElementType = JSElementType("XOREQ")

  /**
   * DIV is declared after the compound operators, but it does not depend on them. Its only set
   * here is MULTIPLICATIVE_OPERATIONS, while DIVEQ sits in the assignment sets.
   */
  @JvmField
  val DIV: IElementType = JSElementType("DIV")

  @JvmField
  val DIVEQ: IElementType = JSElementType("DIVEQ")

  @JvmField
  val BACKQUOTE: IElementType = JSElementType("BACKQUOTE")

  @JvmField
  val DOLLAR: IElementType = JSElementType("DOLLAR")

  @JvmField
  val EQGT: IElementType = JSElementType("EQGT")

  @JvmField
  val MINUSGT: IElementType = JSElementType("MINUSGT")

  @JvmField
  val SHARP: IElementType = JSElementType("SHARP")

  /**
   * PIPE and QUEST_QUEST are added to OPERATIONS directly, since no narrower set in this object
   * contains them.
   */
  @JvmField
  val PIPE: IElementType = JSElementType("PIPE")

  @JvmField
  val COLON_COLON: IElementType = JSElementType("COLON_COLON")

  @JvmField
  val GWT_FIELD_OR_METHOD: IElementType = JSElementType("GWT_FIELD_OR_METHOD")

  @JvmField
  val DOT_DOT: IElementType = JSElementType("DOT_DOT")

  @JvmField
  val DOT_DOT_DOT: IElementType = JSElementType("DOT_DOT_DOT")

  @JvmField
  val GENERIC_SIGNATURE_START: IElementType = JSElementType("GENERIC_SIGNATURE_START")

  @JvmField
  val AT: IElementType = JSElementType("AT")

  @JvmField
  val CDATA_START: IElementType = JSElementType("CDATA_START")

  @JvmField
  val CDATA_END: IElementType = JSElementType("CDATA_END")

  @JvmField
  val HEREDOC_BOUND: IElementType = JSElementType("HEREDOC_BOUND")

  @JvmField
  val HEREDOC_BODY: IElementType = JSElementType("HEREDOC_BODY")

  /**
   * There are seven members. For example, a + b and a || b match this set, while a - b, a / b and
   * a ** b do not.
   */
  @JvmField
  val ASSOC_OPERATIONS: TokenSet = TokenSet.create(PLUS, MULT, AND, OR, XOR, OROR, ANDAND)

  /**
   * There are four members, covering the loose and strict forms of equal and not-equal.
   */
  @JvmField
  val EQUALITY_OPERATIONS: TokenSet = TokenSet.create(EQEQ, NE, EQEQEQ, NEQEQ)

  /**
   * The six members mix four symbol operators with the keyword types INSTANCEOF_KEYWORD and
   * IN_KEYWORD, which are matched as tokens just like the symbols.
   */
  @JvmField
  val RELATIONAL_OPERATIONS: TokenSet = TokenSet.create(LT, GT, LE, GE, INSTANCEOF_KEYWORD, IN_KEYWORD)

  @JvmField
  val ADDITIVE_OPERATIONS: TokenSet = TokenSet.create(PLUS, MINUS)

  @JvmField
  val MULTIPLICATIVE_OPERATIONS: TokenSet = TokenSet.create(MULT, DIV, PERC)

  @JvmField
  val SHIFT_OPERATIONS: TokenSet = TokenSet.create(LTLT, GTGT, GTGTGT)

  /**
   * There are ten members: six symbols and four keywords. PLUS and MINUS are also binary
   * operators, so membership here does not by itself prove a token is being used as a unary
   * operator.
   */
  @JvmField
  val UNARY_OPERATIONS: TokenSet = TokenSet.create(PLUS, MINUS, PLUSPLUS, MINUSMINUS, TILDE, EXCL, TYPEOF_KEYWORD, VOID_KEYWORD, DELETE_KEYWORD, AWAIT_KEYWORD)

  /**
   * This set holds the fifteen compound assignment operators. Plain EQ is deliberately absent, so
   * a test against this set separates compound assignment from simple assignment.
   */
  @JvmField
  val ASSIGNMENT_MODIFYING_OPERATIONS: TokenSet = TokenSet.create(PLUSEQ, MINUSEQ, MULTEQ, PERCEQ, LTLTEQ, GTGTEQ, GTGTGTEQ,
                                                         ANDEQ, OREQ, XOREQ, DIVEQ, OR_OR_EQ, AND_AND_EQ, MULTMULTEQ, QUEST_QUEST_EQ)

  /**
   * The union of EQ and the fifteen compound forms gives sixteen types. TokenSet.orSet builds a
   * new set from its arguments.
   */
  @JvmField
  val ASSIGNMENT_OPERATIONS: TokenSet = TokenSet.orSet(TokenSet.create(EQ), ASSIGNMENT_MODIFYING_OPERATIONS)

  /**
   * This is the union of the sets above plus eight extra types. A token listed in several sets,
   * such as PLUS, which is in three, is still a single member. Membership only says the type is
   * listed here, so a COLON or COMMA token is in this set wherever it occurs in the source.
   */
  @JvmField
  val OPERATIONS: TokenSet = TokenSet.orSet(ASSOC_OPERATIONS, EQUALITY_OPERATIONS, RELATIONAL_OPERATIONS,
                                            ADDITIVE_OPERATIONS, MULTIPLICATIVE_OPERATIONS,
                                            SHIFT_OPERATIONS, UNARY_OPERATIONS, ASSIGNMENT_OPERATIONS,
                                            TokenSet.create(QUEST, COLON, COMMA, IS_KEYWORD, AS_KEYWORD, PIPE, MULTMULT, QUEST_QUEST))

  /**
   * This combines additive, multiplicative and shift operators with MULTMULT. Bitwise AND, OR and
   * XOR are not part of it.
   */
  @JvmField
  val ARITHMETIC_OPERATIONS: TokenSet = TokenSet.orSet(
    ADDITIVE_OPERATIONS,
    MULTIPLICATIVE_OPERATIONS,
    SHIFT_OPERATIONS,
    TokenSet.create(MULTMULT))

  /**
   * This is relational plus equality plus IS_KEYWORD. For example, a in b and a === b both match,
   * while a && b does not.
   */
  @JvmField
  val BOOLEAN_RESULT_OPERATIONS: TokenSet = TokenSet.orSet(RELATIONAL_OPERATIONS, EQUALITY_OPERATIONS, TokenSet.create(IS_KEYWORD))

  @JvmField
  val END_OF_LINE_COMMENTS: TokenSet = TokenSet.create(END_OF_LINE_COMMENT)

  /**
   * There are seventeen members. The set includes IN_KEYWORD and OUT_KEYWORD, which also appear in
   * RELATIONAL_OPERATIONS and TYPE_PARAMETER_MODIFIERS, so a match here does not on its own prove
   * the token is a declaration modifier.
   */
  @JvmField
  val MODIFIERS: TokenSet = TokenSet.create(PUBLIC_KEYWORD, STATIC_KEYWORD, OVERRIDE_KEYWORD, PROTECTED_KEYWORD, PRIVATE_KEYWORD, INTERNAL_KEYWORD,
                                DYNAMIC_KEYWORD, FINAL_KEYWORD, NATIVE_KEYWORD, ASYNC_KEYWORD, VIRTUAL_KEYWORD,
                                EXPORT_KEYWORD, DECLARE_KEYWORD, ABSTRACT_KEYWORD, READONLY_KEYWORD, IN_KEYWORD, OUT_KEYWORD)

  /**
   * All four members are also in MODIFIERS, so this set is a strict subset of it.
   */
  @JvmField
  val ACCESS_MODIFIERS: TokenSet = TokenSet.create(PUBLIC_KEYWORD, PROTECTED_KEYWORD, PRIVATE_KEYWORD, INTERNAL_KEYWORD)

  /**
   * CONST_KEYWORD is here even though it is not in MODIFIERS, so the two sets overlap only in
   * IN_KEYWORD and OUT_KEYWORD.
   */
  @JvmField
  val TYPE_PARAMETER_MODIFIERS: TokenSet = TokenSet.create(CONST_KEYWORD, IN_KEYWORD, OUT_KEYWORD)

  @JvmField
  val VAR_MODIFIERS_WITHOUT_USING: TokenSet = TokenSet.create(VAR_KEYWORD, LET_KEYWORD, CONST_KEYWORD)

  /**
   * This is the three members of VAR_MODIFIERS_WITHOUT_USING plus USING_KEYWORD, four types in
   * all. Adding a declaration keyword to the base set also adds it here.
   */
  @JvmField
  val VAR_MODIFIERS: TokenSet = TokenSet.orSet(VAR_MODIFIERS_WITHOUT_USING, TokenSet.create(USING_KEYWORD))

  @JvmField
  val STRING_LITERALS: TokenSet = TokenSet.create(STRING_LITERAL, SINGLE_QUOTE_STRING_LITERAL)

  @JvmField
  val BOOLEAN_LITERALS: TokenSet = TokenSet.create(TRUE_KEYWORD, FALSE_KEYWORD)

  /**
   * There are four members. The booleans, NULL_KEYWORD and the string parts are not included, so a
   * true or null token fails this check.
   */
  @JvmField
  val LITERALS: TokenSet = TokenSet.create(STRING_LITERAL, SINGLE_QUOTE_STRING_LITERAL, NUMERIC_LITERAL, REGEXP_LITERAL)

  /**
   * The set holds both the => token and the -> token, so a caller cannot tell them apart through
   * this set alone.
   */
  @JvmField
  val ARROWS: TokenSet = TokenSet.create(EQGT, MINUSGT)

  @JvmField
  val GET_SET: TokenSet = TokenSet.create(GET_KEYWORD, SET_KEYWORD)

  /**
   * LBRACES and RBRACES each pair the plain brace with its XML counterpart, so a single check
   * accepts a brace in either context.
   */
  @JvmField
  val LBRACES: TokenSet = TokenSet.create(LBRACE, XML_LBRACE)

  @JvmField
  val RBRACES: TokenSet = TokenSet.create(RBRACE, XML_RBRACE)
}
