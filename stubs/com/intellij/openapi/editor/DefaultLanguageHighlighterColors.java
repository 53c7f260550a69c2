// Stand-in for the host platform: the language-neutral text styles that language highlighters fall back to.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.colors.TextAttributesKey;

import static com.intellij.openapi.editor.colors.TextAttributesKey.createTextAttributesKey;

/**
 * Keys made here without a fallback have none, whereas in the platform many of these keys, such as
 * the comment, field, function and variable keys, fall back to another key, so a lookup that
 * follows fallbacks stops sooner with this stub.
 */
public final class DefaultLanguageHighlighterColors {
  public static final TextAttributesKey IDENTIFIER = createTextAttributesKey("DEFAULT_IDENTIFIER");
  public static final TextAttributesKey NUMBER = createTextAttributesKey("DEFAULT_NUMBER");
  public static final TextAttributesKey KEYWORD = createTextAttributesKey("DEFAULT_KEYWORD");
  public static final TextAttributesKey STRING = createTextAttributesKey("DEFAULT_STRING");
  public static final TextAttributesKey BLOCK_COMMENT = createTextAttributesKey("DEFAULT_BLOCK_COMMENT");
  public static final TextAttributesKey LINE_COMMENT = createTextAttributesKey("DEFAULT_LINE_COMMENT");
  /**
   * DOC_COMMENT has no fallback here; in the platform it falls back to BLOCK_COMMENT.
   */
  public static final TextAttributesKey DOC_COMMENT = createTextAttributesKey("DEFAULT_DOC_COMMENT");
  public static final TextAttributesKey OPERATION_SIGN = createTextAttributesKey("DEFAULT_OPERATION_SIGN");
  public static final TextAttributesKey BRACES = createTextAttributesKey("DEFAULT_BRACES");
  public static final TextAttributesKey DOT = createTextAttributesKey("DEFAULT_DOT");
  public static final TextAttributesKey SEMICOLON = createTextAttributesKey("DEFAULT_SEMICOLON");
  public static final TextAttributesKey COMMA = createTextAttributesKey("DEFAULT_COMMA");
  public static final TextAttributesKey PARENTHESES = createTextAttributesKey("DEFAULT_PARENTHS");
  public static final TextAttributesKey BRACKETS = createTextAttributesKey("DEFAULT_BRACKETS");
  public static final TextAttributesKey VALID_STRING_ESCAPE = createTextAttributesKey("DEFAULT_VALID_STRING_ESCAPE");
  public static final TextAttributesKey INVALID_STRING_ESCAPE = createTextAttributesKey("DEFAULT_INVALID_STRING_ESCAPE");
  public static final TextAttributesKey DOC_COMMENT_TAG = createTextAttributesKey("DEFAULT_DOC_COMMENT_TAG");
  public static final TextAttributesKey DOC_COMMENT_TAG_VALUE = createTextAttributesKey("DEFAULT_DOC_COMMENT_TAG_VALUE");
  public static final TextAttributesKey DOC_COMMENT_MARKUP = createTextAttributesKey("DEFAULT_DOC_MARKUP");
  public static final TextAttributesKey METADATA = createTextAttributesKey("DEFAULT_METADATA");
  public static final TextAttributesKey LABEL = createTextAttributesKey("DEFAULT_LABEL");
  public static final TextAttributesKey CONSTANT = createTextAttributesKey("DEFAULT_CONSTANT");
  public static final TextAttributesKey LOCAL_VARIABLE = createTextAttributesKey("DEFAULT_LOCAL_VARIABLE", IDENTIFIER);
  public static final TextAttributesKey GLOBAL_VARIABLE = createTextAttributesKey("DEFAULT_GLOBAL_VARIABLE");
  public static final TextAttributesKey PARAMETER = createTextAttributesKey("DEFAULT_PARAMETER", IDENTIFIER);
  public static final TextAttributesKey CLASS_NAME = createTextAttributesKey("DEFAULT_CLASS_NAME", IDENTIFIER);
  public static final TextAttributesKey INTERFACE_NAME = createTextAttributesKey("DEFAULT_INTERFACE_NAME", CLASS_NAME);
  public static final TextAttributesKey INSTANCE_FIELD = createTextAttributesKey("DEFAULT_INSTANCE_FIELD");
  /**
   * STATIC_FIELD has no fallback here; in the platform it falls back to GLOBAL_VARIABLE.
   */
  public static final TextAttributesKey STATIC_FIELD = createTextAttributesKey("DEFAULT_STATIC_FIELD");
  /**
   * FUNCTION_DECLARATION has no fallback here; in the platform it falls back to IDENTIFIER.
   */
  public static final TextAttributesKey FUNCTION_DECLARATION = createTextAttributesKey("DEFAULT_FUNCTION_DECLARATION");
  public static final TextAttributesKey FUNCTION_CALL = createTextAttributesKey("DEFAULT_FUNCTION_CALL");
  public static final TextAttributesKey INSTANCE_METHOD = createTextAttributesKey("DEFAULT_INSTANCE_METHOD", FUNCTION_DECLARATION);
  public static final TextAttributesKey STATIC_METHOD = createTextAttributesKey("DEFAULT_STATIC_METHOD", FUNCTION_DECLARATION);
  public static final TextAttributesKey TEMPLATE_LANGUAGE_COLOR = createTextAttributesKey("DEFAULT_TEMPLATE_LANGUAGE_COLOR");

  private DefaultLanguageHighlighterColors() {
  }
}
