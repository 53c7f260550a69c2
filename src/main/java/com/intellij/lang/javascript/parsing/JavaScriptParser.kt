/*
 * Holds the builder and dialect of one parse and hands the work to sub-parsers that are created on
 * first use. Subclasses override the sub-parser properties to plug in their own parsers. parseJS
 * wraps the output of the statement parser in one root node. Before parsing, the mutable async,
 * generator and plain-function flags are set either directly or from the nearest enclosing
 * function of a host tree. Token helpers decide what counts as a name or a contextual keyword, and
 * the companion holds the token sets and a shared cache of lazy block element types.
 */
package com.intellij.lang.javascript.parsing

import com.intellij.lang.ASTNode
import com.intellij.lang.PsiBuilder
import com.intellij.lang.javascript.JSElementTypes
import com.intellij.lang.javascript.JSLanguageDialect
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.lang.javascript.JavaScriptParserBundle
import com.intellij.lang.javascript.types.JSBlockStatementElementTypeFactory
import com.intellij.openapi.components.service
import com.intellij.psi.PsiElement
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.TokenSet
import java.util.concurrent.ConcurrentHashMap

/**
 * Parses a file, an embedded block or a lazy block of one dialect. The work is split between the
 * statement, expression, function, type and XML parsers; dialects swap in their own ones.
 */
open class JavaScriptParser(val dialect: JSLanguageDialect, val builder: PsiBuilder) {
  /**
   * Each sub-parser is built on first access with this parser as owner; the properties are open so
   * a subclass can return its own.
   */
  open val expressionParser: ExpressionParser<*> by lazy { ExpressionParser(this) }
  open val statementParser: StatementParser<*> by lazy { StatementParser(this) }
  open val functionParser: FunctionParser<*> by lazy { FunctionParser(this) }
  open val typeParser: JSPsiTypeParser<*> by lazy { JSPsiTypeParser(this) }
  open val xmlParser: JSXmlParser by lazy { JSXmlParser(this) }

  /** Whether the code being parsed sits in an async function or a generator. */
  var isAsyncContext: Boolean = false
  /**
   * Set together with isAsyncContext by fillBuilderData.
   */
  var isGeneratorContext: Boolean = false
  /** True inside a function body that is not async, where await is a plain name. */
  var isInPlainFunction: Boolean = false

  /**
   * The root node spans everything that parseSourceElements consumes.
   */
  fun parseJS(root: IElementType) {
    val rootMarker = builder.mark()
    statementParser.parseSourceElements()
    rootMarker.done(root)
  }

  /**
   * isInPlainFunction is derived from isAsync alone. For example, (false, true) for a generator
   * gives true, and (true, false) gives false.
   */
  fun fillBuilderData(isAsync: Boolean, isGenerator: Boolean) {
    isAsyncContext = isAsync
    isGeneratorContext = isGenerator
    isInPlainFunction = !isAsync
  }

  /**
   * An embedded expression takes its async and generator context from the nearest enclosing
   * function of the host tree.
   */
  fun fillBuilderDataFromContext(context: PsiElement?) {
    // Walks up from the context node. With a null context or no function ancestor, the flags keep
    // their current values.
    var node: ASTNode? = context?.node
    while (node != null) {
      // Async is read from an ASYNC_KEYWORD inside the function's attribute list, and generator
      // from a direct `*` child, so `async function* f` gives (true, true).
      if (JSElementTypes.FUNCTIONS.contains(node.elementType)) {
        val attributes = node.findChildByType(JSElementTypes.ATTRIBUTE_LIST)
        fillBuilderData(attributes?.findChildByType(JSTokenTypes.ASYNC_KEYWORD) != null,
                        node.findChildByType(JSTokenTypes.MULT) != null)
        return
      }
      node = node.treeParent
    }
  }

  /**
   * Open so that a dialect can accept more tokens as identifiers.
   */
  open fun isIdentifierToken(tokenType: IElementType?): Boolean =
    tokenType === JSTokenTypes.IDENTIFIER || CONTEXTUAL_KEYWORDS.contains(tokenType)

  /** Names after a dot or in a property key: identifiers and every keyword. */
  fun isIdentifierName(tokenType: IElementType?): Boolean =
    isIdentifierToken(tokenType) || RESERVED_WORDS.contains(tokenType) || CONTEXTUAL_KEYWORDS.contains(tokenType)

  /** The current token is the contextual keyword, either lexed as that keyword or as a plain identifier. */
  fun isContextualKeyword(keyword: IElementType, text: String): Boolean {
    // Text is compared only for IDENTIFIER tokens, so an `of` lexed as a plain identifier still
    // matches.
    val tokenType = builder.tokenType
    return tokenType === keyword || tokenType === JSTokenTypes.IDENTIFIER && builder.tokenText == text
  }

  /**
   * lookAhead gives only the token type, so the builder is moved to read the text and then rolled
   * back to its starting position. A steps value of 0 checks the current token without moving.
   */
  fun isContextualKeywordAt(steps: Int, keyword: IElementType, text: String): Boolean {
    val tokenType = builder.lookAhead(steps)
    if (tokenType === keyword) return true
    if (tokenType !== JSTokenTypes.IDENTIFIER) return false
    val marker = builder.mark()
    repeat(steps) { builder.advanceLexer() }
    val matches = builder.tokenText == text
    marker.rollbackTo()
    return matches
  }

  /** Consumes the current token as the given contextual keyword. */
  fun advanceAsKeyword(keyword: IElementType) {
    // Remapping gives the consumed token the keyword type even when it was lexed as an identifier.
    if (builder.tokenType !== keyword) builder.remapCurrentToken(keyword)
    builder.advanceLexer()
  }

  /**
   * Consumes a name token. Keywords used as names keep their token type: a remap would outlive the
   * rollback of a tentative parse.
   */
  fun advanceAsIdentifier() {
    builder.advanceLexer()
  }

  /**
   * Wraps exactly the current token in a node of the given type.
   */
  fun buildTokenElement(type: IElementType) {
    val marker = builder.mark()
    builder.advanceLexer()
    marker.done(type)
  }

  /**
   * The key is resolved in the parser message bundle with the given parameters, and the error is
   * attached at the current position.
   */
  fun error(key: String, vararg params: Any) {
    builder.error(JavaScriptParserBundle.message(key, *params))
  }

  /**
   * Delegates to the shared static helper with this parser's builder.
   */
  fun checkMatches(token: IElementType, key: String): Boolean = JavaScriptParserBase.checkMatches(builder, token, key)

  /** The element type of a function body that is parsed only when first opened. */
  fun lazyBlockType(isAsync: Boolean, isGenerator: Boolean): IElementType =
    LAZY_BLOCK_TYPES.computeIfAbsent(Triple(dialect, isAsync, isGenerator)) {
      // The factory service is asked once for each dialect, async and generator triple; later
      // calls, from any thread, get the same element type from the shared map.
      service<JSBlockStatementElementTypeFactory>().create(dialect, isAsync, isGenerator)
    }

  /**
   * Read from the dialect options on every access.
   */
  val isTypeScript: Boolean get() = dialect.optionHolder.isTypeScript
  val isFlow: Boolean get() = dialect.optionHolder.isFlow
  val isJSX: Boolean get() = dialect.optionHolder.isJSX

  companion object {
    /**
     * Shared by all parser instances and never cleared, so each dialect keeps at most four lazy
     * block types here.
     */
    private val LAZY_BLOCK_TYPES = ConcurrentHashMap<Triple<JSLanguageDialect, Boolean, Boolean>, IElementType>()

    /** Words that never name a variable. */
    @JvmField
    val RESERVED_WORDS: TokenSet = TokenSet.create(
      JSTokenTypes.BREAK_KEYWORD, JSTokenTypes.CASE_KEYWORD, JSTokenTypes.CATCH_KEYWORD, JSTokenTypes.CONST_KEYWORD,
      JSTokenTypes.CONTINUE_KEYWORD, JSTokenTypes.DEBUGGER_KEYWORD, JSTokenTypes.DELETE_KEYWORD, JSTokenTypes.DEFAULT_KEYWORD,
      JSTokenTypes.DO_KEYWORD, JSTokenTypes.ELSE_KEYWORD, JSTokenTypes.FINALLY_KEYWORD, JSTokenTypes.FOR_KEYWORD,
      JSTokenTypes.FUNCTION_KEYWORD, JSTokenTypes.IF_KEYWORD, JSTokenTypes.IN_KEYWORD, JSTokenTypes.INSTANCEOF_KEYWORD,
      JSTokenTypes.NEW_KEYWORD, JSTokenTypes.RETURN_KEYWORD, JSTokenTypes.SWITCH_KEYWORD, JSTokenTypes.THIS_KEYWORD,
      JSTokenTypes.THROW_KEYWORD, JSTokenTypes.TRY_KEYWORD, JSTokenTypes.TYPEOF_KEYWORD, JSTokenTypes.VAR_KEYWORD,
      JSTokenTypes.VOID_KEYWORD, JSTokenTypes.WHILE_KEYWORD, JSTokenTypes.WITH_KEYWORD, JSTokenTypes.CLASS_KEYWORD,
      JSTokenTypes.EXPORT_KEYWORD, JSTokenTypes.IMPORT_KEYWORD, JSTokenTypes.EXTENDS_KEYWORD, JSTokenTypes.SUPER_KEYWORD,
      JSTokenTypes.ENUM_KEYWORD, JSTokenTypes.NULL_KEYWORD, JSTokenTypes.TRUE_KEYWORD, JSTokenTypes.FALSE_KEYWORD)

    /** Keywords only in some places; elsewhere they are names. */
    @JvmField
    val CONTEXTUAL_KEYWORDS: TokenSet = TokenSet.create(
      JSTokenTypes.OUT_KEYWORD, JSTokenTypes.OF_KEYWORD, JSTokenTypes.PACKAGE_KEYWORD, JSTokenTypes.DECORATOR_KEYWORD,
      JSTokenTypes.INTERFACE_KEYWORD, JSTokenTypes.PUBLIC_KEYWORD, JSTokenTypes.STATIC_KEYWORD, JSTokenTypes.INTERNAL_KEYWORD,
      JSTokenTypes.FINAL_KEYWORD, JSTokenTypes.DYNAMIC_KEYWORD, JSTokenTypes.NATIVE_KEYWORD, JSTokenTypes.VIRTUAL_KEYWORD,
      JSTokenTypes.AWAIT_KEYWORD, JSTokenTypes.TYPE_KEYWORD, JSTokenTypes.MODULE_KEYWORD, JSTokenTypes.GLOBAL_KEYWORD,
      JSTokenTypes.DECLARE_KEYWORD, JSTokenTypes.REQUIRE_KEYWORD, JSTokenTypes.NUMBER_KEYWORD, JSTokenTypes.STRING_KEYWORD,
      JSTokenTypes.BOOLEAN_KEYWORD, JSTokenTypes.ANY_KEYWORD, JSTokenTypes.SYMBOL_KEYWORD, JSTokenTypes.BIGINT_KEYWORD,
      JSTokenTypes.FROM_KEYWORD, JSTokenTypes.ABSTRACT_KEYWORD, JSTokenTypes.READONLY_KEYWORD, JSTokenTypes.NEVER_KEYWORD,
      JSTokenTypes.UNKNOWN_KEYWORD, JSTokenTypes.OBJECT_TYPE_KEYWORD, JSTokenTypes.KEYOF_KEYWORD, JSTokenTypes.INFER_KEYWORD,
      JSTokenTypes.AWAITED_KEYWORD, JSTokenTypes.INTRINSIC_KEYWORD, JSTokenTypes.NAMESPACE_KEYWORD, JSTokenTypes.IMPLEMENTS_KEYWORD,
      JSTokenTypes.USE_KEYWORD, JSTokenTypes.PRIVATE_KEYWORD, JSTokenTypes.PROTECTED_KEYWORD, JSTokenTypes.ACCESSOR_KEYWORD,
      JSTokenTypes.OVERRIDE_KEYWORD, JSTokenTypes.INCLUDE_KEYWORD, JSTokenTypes.IS_KEYWORD, JSTokenTypes.ASSERT_KEYWORD,
      JSTokenTypes.DEFER_KEYWORD, JSTokenTypes.SOURCE_KEYWORD, JSTokenTypes.ASSERTS_KEYWORD, JSTokenTypes.AS_KEYWORD,
      JSTokenTypes.SATISFIES_KEYWORD, JSTokenTypes.GET_KEYWORD, JSTokenTypes.SET_KEYWORD, JSTokenTypes.EACH_KEYWORD,
      JSTokenTypes.INT_KEYWORD, JSTokenTypes.UINT_KEYWORD, JSTokenTypes.ASYNC_KEYWORD, JSTokenTypes.MIXED_KEYWORD,
      JSTokenTypes.GOTO_KEYWORD, JSTokenTypes.USING_KEYWORD, JSTokenTypes.MIXINS_KEYWORD, JSTokenTypes.OPAQUE_KEYWORD,
      JSTokenTypes.PROTO_KEYWORD, JSTokenTypes.ALIAS_KEYWORD, JSTokenTypes.PROPERTY_KEYWORD, JSTokenTypes.SIGNAL_KEYWORD,
      JSTokenTypes.REAL_KEYWORD, JSTokenTypes.REQUIRED_KEYWORD, JSTokenTypes.PRAGMA_KEYWORD, JSTokenTypes.SINGLETON_KEYWORD,
      JSTokenTypes.LIST_KEYWORD, JSTokenTypes.URL_KEYWORD, JSTokenTypes.BOOL_KEYWORD, JSTokenTypes.DOUBLE_KEYWORD,
      JSTokenTypes.ON_KEYWORD, JSTokenTypes.COMPONENT_KEYWORD, JSTokenTypes.YIELD_KEYWORD, JSTokenTypes.LET_KEYWORD,
      JSTokenTypes.UNDEFINED_KEYWORD)

    /**
     * Literal tokens include true, false and null, which also appear among the reserved words.
     */
    @JvmField
    val LITERAL_TOKENS: TokenSet = TokenSet.create(
      JSTokenTypes.NUMERIC_LITERAL, JSTokenTypes.STRING_LITERAL, JSTokenTypes.SINGLE_QUOTE_STRING_LITERAL,
      JSTokenTypes.REGEXP_LITERAL, JSTokenTypes.TRUE_KEYWORD, JSTokenTypes.FALSE_KEYWORD, JSTokenTypes.NULL_KEYWORD)

    /**
     * Unary prefix operators, including the keyword operators typeof, void and delete.
     */
    @JvmField
    val PREFIX_OPERATIONS: TokenSet = TokenSet.create(
      JSTokenTypes.PLUS, JSTokenTypes.MINUS, JSTokenTypes.EXCL, JSTokenTypes.TILDE, JSTokenTypes.PLUSPLUS,
      JSTokenTypes.MINUSMINUS, JSTokenTypes.TYPEOF_KEYWORD, JSTokenTypes.VOID_KEYWORD, JSTokenTypes.DELETE_KEYWORD)

    /**
     * Plain and compound assignment operators, including the logical forms `&&=`, `||=` and `??=`.
     */
    @JvmField
    val ASSIGNMENT_SIGNS: TokenSet = TokenSet.create(
      JSTokenTypes.EQ, JSTokenTypes.PLUSEQ, JSTokenTypes.MINUSEQ, JSTokenTypes.MULTEQ, JSTokenTypes.MULTMULTEQ,
      JSTokenTypes.DIVEQ, JSTokenTypes.PERCEQ, JSTokenTypes.LTLTEQ, JSTokenTypes.GTGTEQ, JSTokenTypes.GTGTGTEQ,
      JSTokenTypes.ANDEQ, JSTokenTypes.OREQ, JSTokenTypes.XOREQ, JSTokenTypes.AND_AND_EQ, JSTokenTypes.OR_OR_EQ,
      JSTokenTypes.QUEST_QUEST_EQ)
  }
}
