/*
 * Recognizes end-of-line comments that embed a source map as a JSON data URI, by checking both the
 * token type and the fixed prefix.
 */
package com.intellij.lang.javascript;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;

public final class SourceMapUtil {
  public static final String SOURCE_MAPS_PREFIX = "//# sourceMappingURL=data:application/json;";

  public static boolean isSourceMapsComment(@NotNull ASTNode element) {
    // A block comment with the same text does not match, because the token type must also be an
    // end-of-line comment.
    return element.getElementType() == JSTokenTypes.END_OF_LINE_COMMENT &&
           StringUtil.startsWith(element.getChars(), SOURCE_MAPS_PREFIX);
  }
}
