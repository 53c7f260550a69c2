/*
 * Maps the tokens of the JavaScript highlighting lexer to editor colour keys. A static table,
 * filled once when the class loads, gives most token types a key. getTokenHighlights checks the
 * dialect's keyword set first, then gives doc tag names two keys, and only then falls back to the
 * table. The dialect options given to the constructor choose both the lexer that each
 * getHighlightingLexer call builds and, through getKeywords, which tokens are coloured as
 * keywords. A subclass can change the keyword set by overriding getKeywords.
 */
package com.intellij.lang.javascript.highlighting;

import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSDocTokenTypes;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSKeywordElementType;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.JSStringLiteralLexer;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.JavaScriptHighlightingLexer;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.DefaultLanguageHighlighterColors;
import com.intellij.openapi.editor.HighlighterColors;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighterBase;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import static com.intellij.openapi.editor.colors.TextAttributesKey.createTextAttributesKey;

/**
 * Colours the tokens of a dialect's highlighting lexer; which keyword tokens count as keywords is up to
 * {@link #getKeywords()}.
 */
public class JSHighlighter extends SyntaxHighlighterBase {
  /**
   * Each key is identified by its external name string, which colour schemes store their settings
   * under, and falls back to a platform default when a scheme sets no colour for it. Renaming one
   * of these strings detaches colours that users have already saved.
   */
  public static final TextAttributesKey JS_KEYWORD = createTextAttributesKey("JS.KEYWORD", DefaultLanguageHighlighterColors.KEYWORD);
  public static final TextAttributesKey JS_STRING = createTextAttributesKey("JS.STRING", DefaultLanguageHighlighterColors.STRING);
  public static final TextAttributesKey JS_VALID_STRING_ESCAPE =
    createTextAttributesKey("JS.VALID_STRING_ESCAPE", DefaultLanguageHighlighterColors.VALID_STRING_ESCAPE);
  public static final TextAttributesKey JS_INVALID_STRING_ESCAPE =
    createTextAttributesKey("JS.INVALID_STRING_ESCAPE", DefaultLanguageHighlighterColors.INVALID_STRING_ESCAPE);
  public static final TextAttributesKey JS_NUMBER = createTextAttributesKey("JS.NUMBER", DefaultLanguageHighlighterColors.NUMBER);
  /**
   * Regular expression literals fall back to the string colour until a scheme gives them a colour
   * of their own.
   */
  public static final TextAttributesKey JS_REGEXP = createTextAttributesKey("JS.REGEXP", DefaultLanguageHighlighterColors.STRING);
  public static final TextAttributesKey JS_LINE_COMMENT =
    createTextAttributesKey("JS.LINE_COMMENT", DefaultLanguageHighlighterColors.LINE_COMMENT);
  public static final TextAttributesKey JS_BLOCK_COMMENT =
    createTextAttributesKey("JS.BLOCK_COMMENT", DefaultLanguageHighlighterColors.BLOCK_COMMENT);
  public static final TextAttributesKey JS_DOC_COMMENT = createTextAttributesKey("JS.DOC_COMMENT", DefaultLanguageHighlighterColors.DOC_COMMENT);
  public static final TextAttributesKey JS_DOC_TAG = createTextAttributesKey("JS.DOC_TAG", DefaultLanguageHighlighterColors.DOC_COMMENT_TAG);
  public static final TextAttributesKey JS_OPERATION_SIGN =
    createTextAttributesKey("JS.OPERATION_SIGN", DefaultLanguageHighlighterColors.OPERATION_SIGN);
  /**
   * Falls back to JS_OPERATION_SIGN instead of a platform default, so an arrow takes whatever
   * colour the scheme gives operation signs unless the arrow key is set itself.
   */
  public static final TextAttributesKey FUNCTION_ARROW = createTextAttributesKey("JS.FUNCTION_ARROW", JS_OPERATION_SIGN);
  public static final TextAttributesKey JS_PARENTHS = createTextAttributesKey("JS.PARENTHS", DefaultLanguageHighlighterColors.PARENTHESES);
  public static final TextAttributesKey JS_BRACKETS = createTextAttributesKey("JS.BRACKETS", DefaultLanguageHighlighterColors.BRACKETS);
  public static final TextAttributesKey JS_BRACES = createTextAttributesKey("JS.BRACES", DefaultLanguageHighlighterColors.BRACES);
  public static final TextAttributesKey JS_COMMA = createTextAttributesKey("JS.COMMA", DefaultLanguageHighlighterColors.COMMA);
  public static final TextAttributesKey JS_DOT = createTextAttributesKey("JS.DOT", DefaultLanguageHighlighterColors.DOT);
  public static final TextAttributesKey JS_SEMICOLON = createTextAttributesKey("JS.SEMICOLON", DefaultLanguageHighlighterColors.SEMICOLON);
  public static final TextAttributesKey JS_BAD_CHARACTER = createTextAttributesKey("JS.BADCHARACTER", HighlighterColors.BAD_CHARACTER);
  /**
   * JSX and XML tag parts fall back to the keyword colour until a scheme sets this key.
   */
  public static final TextAttributesKey JS_XML_TAG = createTextAttributesKey("JS.XML_TAG", DefaultLanguageHighlighterColors.KEYWORD);

  /**
   * Shared by every instance and written only in the static block. Each later put replaces any
   * earlier entry for the same token type.
   */
  private static final Map<IElementType, TextAttributesKey> ourKeys = new HashMap<>();

  static {
    // Operator tokens that are keyword element types are skipped, so they are coloured only when
    // getKeywords contains them. Any token that a later set below also names ends up with that
    // later key.
    for (IElementType type : JSTokenTypes.OPERATIONS.getTypes()) {
      if (!(type instanceof JSKeywordElementType)) ourKeys.put(type, JS_OPERATION_SIGN);
    }
    // These four tokens are mapped to operation signs explicitly, whether or not OPERATIONS
    // contains them.
    fillMap(ourKeys, TokenSet.create(JSTokenTypes.EQGT, JSTokenTypes.EXCL, JSTokenTypes.TILDE, JSTokenTypes.DOT_DOT_DOT),
            JS_OPERATION_SIGN);
    fillMap(ourKeys, TokenSet.create(JSTokenTypes.NUMERIC_LITERAL), JS_NUMBER);
    // Double- and single-quoted literals, backquotes and the pieces of JSX attribute values all
    // share the string colour.
    fillMap(ourKeys, TokenSet.create(JSTokenTypes.STRING_LITERAL, JSTokenTypes.SINGLE_QUOTE_STRING_LITERAL, JSTokenTypes.BACKQUOTE,
                                     JSTokenTypes.XML_ATTR_VALUE, JSTokenTypes.XML_ATTR_VALUE_START, JSTokenTypes.XML_ATTR_VALUE_END),
            JS_STRING);
    // The escape tokens come from the string literal lexer. XML entity references count as valid
    // escapes, while bad character and bad unicode escapes take the invalid-escape key.
    fillMap(ourKeys, TokenSet.create(JSStringLiteralLexer.VALID_STRING_ESCAPE_TOKEN, JSTokenTypes.XML_ENTITY_REF), JS_VALID_STRING_ESCAPE);
    fillMap(ourKeys, TokenSet.create(JSStringLiteralLexer.INVALID_CHARACTER_ESCAPE_TOKEN, JSStringLiteralLexer.INVALID_UNICODE_ESCAPE_TOKEN),
            JS_INVALID_STRING_ESCAPE);
    fillMap(ourKeys, TokenSet.create(JSTokenTypes.REGEXP_LITERAL), JS_REGEXP);
    // The XML comment start token shares the line comment colour, while a whole XML comment shares
    // the block comment colour.
    fillMap(ourKeys, TokenSet.create(JSTokenTypes.END_OF_LINE_COMMENT, JSTokenTypes.XML_STYLE_COMMENT_START), JS_LINE_COMMENT);
    fillMap(ourKeys, TokenSet.create(JSTokenTypes.C_STYLE_COMMENT, JSTokenTypes.XML_STYLE_COMMENT), JS_BLOCK_COMMENT);
    // The doc comment element type and each inner doc token all take the doc comment key, so the
    // colour holds whether the comment arrives whole or in pieces. DOC_TAG_NAME is left out here
    // because getTokenHighlights handles it.
    fillMap(ourKeys, TokenSet.create(JSElementTypes.DOC_COMMENT, JSDocTokenTypes.DOC_COMMENT_START, JSDocTokenTypes.DOC_COMMENT_END,
                                     JSDocTokenTypes.DOC_COMMENT_LEADING_ASTERISK, JSDocTokenTypes.DOC_COMMENT_DATA,
                                     JSDocTokenTypes.DOC_WHITESPACE, JSDocTokenTypes.DOC_INLINE_TAG_START,
                                     JSDocTokenTypes.DOC_INLINE_TAG_END), JS_DOC_COMMENT);
    fillMap(ourKeys, TokenSet.create(JSTokenTypes.LPAR, JSTokenTypes.RPAR), JS_PARENTHS);
    fillMap(ourKeys, TokenSet.create(JSTokenTypes.LBRACKET, JSTokenTypes.RBRACKET), JS_BRACKETS);
    // LBRACE_OR, OR_RBRACE and the JSX braces share the brace colour with plain braces.
    fillMap(ourKeys, TokenSet.create(JSTokenTypes.LBRACE, JSTokenTypes.RBRACE, JSTokenTypes.LBRACE_OR, JSTokenTypes.OR_RBRACE,
                                     JSTokenTypes.XML_LBRACE, JSTokenTypes.XML_RBRACE), JS_BRACES);
    fillMap(ourKeys, TokenSet.create(JSTokenTypes.COMMA), JS_COMMA);
    // ELVIS tokens share the dot colour.
    fillMap(ourKeys, TokenSet.create(JSTokenTypes.DOT, JSTokenTypes.ELVIS), JS_DOT);
    fillMap(ourKeys, TokenSet.create(JSTokenTypes.SEMICOLON), JS_SEMICOLON);
    fillMap(ourKeys, TokenSet.create(JSTokenTypes.BAD_CHARACTER), JS_BAD_CHARACTER);
    fillMap(ourKeys, TokenSet.create(JSTokenTypes.XML_START_TAG_START, JSTokenTypes.XML_END_TAG_START, JSTokenTypes.XML_TAG_END,
                                     JSTokenTypes.XML_EMPTY_TAG_END, JSTokenTypes.XML_NAME), JS_XML_TAG);
  }

  private final DialectOptionHolder myDialectOptionsHolder;

  public JSHighlighter(@NotNull DialectOptionHolder dialectOptionsHolder) {
    myDialectOptionsHolder = dialectOptionsHolder;
  }

  @Override
  public @NotNull Lexer getHighlightingLexer() {
    // A new lexer is built on every call, configured by the same dialect options that choose the
    // keyword set.
    return new JavaScriptHighlightingLexer(myDialectOptionsHolder);
  }

  /**
   * A keyword token that the dialect does not count as a keyword is coloured as the name it stands for.
   */
  @Override
  public TextAttributesKey @NotNull [] getTokenHighlights(IElementType tokenType) {
    // Keywords are checked before the table, so a token in the dialect's keyword set is coloured
    // as a keyword even when the table also maps it. A token found in neither gets a null key from
    // ourKeys.get, and pack of a null key returns an empty array, so the token gets no colour.
    if (getKeywords().contains(tokenType)) return pack(JS_KEYWORD);
    // Tag names get two keys, the doc comment key and then the tag key, so both apply to a tag
    // name inside a doc comment.
    if (tokenType == JSDocTokenTypes.DOC_TAG_NAME) return pack(JS_DOC_COMMENT, JS_DOC_TAG);
    return pack(ourKeys.get(tokenType));
  }

  protected @NotNull TokenSet getKeywords() {
    DialectOptionHolder holder = myDialectOptionsHolder;
    // The flags are tested in a fixed order and the first one set wins. For example, a holder with
    // both isTypeScript and isECMA6 set gets the TypeScript keywords, and a holder with none of
    // the four flags set gets the ECMAScript 5 keywords.
    return holder.isTypeScript ? JSKeywordSets.TYPESCRIPT_KEYWORDS
           : holder.isFlow ? JSKeywordSets.FLOW_KEYWORDS
           : holder.isECMA4 ? JSKeywordSets.ACTIONSCRIPT_KEYWORDS
           : holder.isECMA6 ? JSKeywordSets.ECMASCRIPT6_KEYWORDS
           : JSKeywordSets.ECMASCRIPT5_KEYWORDS;
  }
}
