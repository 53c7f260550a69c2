package com.intellij.lang.javascript.psi.util;

import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.text.CharArrayUtil;

import org.jetbrains.annotations.NotNull;

public final class JSDirectiveCommentUtil {
  /**
   * Both spellings are accepted; both also appear in ALL_DIRECTIVES.
   */
  private static final String[] GLOBAL_DIRECTIVES = new String[]{"globals", "global"};

  private static final String[] ALL_DIRECTIVES = new String[]{
    "jshint", "jslint", "exported", "globals", "global", "properties", "property", "members", "member"
  };

  private static final String COMMENT_PREFIX = "/*";

  private JSDirectiveCommentUtil() {
  }

  public static boolean isDirectiveCommentTokenType(PsiComment comment) {
    return JSTokenTypes.C_STYLE_COMMENT.equals(comment.getTokenType());
  }

  public static boolean isDirectiveCommentTokenType(IElementType tokenType) {
    return JSTokenTypes.C_STYLE_COMMENT.equals(tokenType);
  }

  /**
   * @param comment comment to check. Must start with '/*' (as in {@link PsiComment#getText()})
   * @return index right after the matched global directive, or -1 if comment does not match global directive
   */
  public static int getGlobalDirectiveBodyStartIndex(@NotNull CharSequence comment) {
    return getDirectiveCommentBodyStartIndex(comment, GLOBAL_DIRECTIVES);
  }

  /**
   * @param comment comment to check. Must start with '/*' (as in {@link PsiComment#getText()})
   * @return true if comment matches one of the known directives
   */
  public static boolean isDirectiveComment(CharSequence comment) {
    return getDirectiveCommentBodyStartIndex(comment, ALL_DIRECTIVES) != -1;
  }

  /**
   * @return index right after the one of the <code>directives</code> that matches 'comment', or -1
   */
  private static int getDirectiveCommentBodyStartIndex(CharSequence comment, String[] directives) {
    if (!StringUtil.startsWith(comment, COMMENT_PREFIX)) {
      return -1;
    }

    final int textLength = comment.length();
    // skip whitespace characters after comment prefix
    int startInd = COMMENT_PREFIX.length();
    while (startInd < textLength && Character.isWhitespace(comment.charAt(startInd))) {
      startInd++;
    }
    if (startInd == textLength) {
      return -1;
    }

    if (!Character.isLetter(comment.charAt(startInd))) {
      return -1;
    }

    // The order of the lists matters: "global" is tried after "globals", and "global" matches only
    // when followed by whitespace or the closing two characters, so the longer word is never taken
    // as the shorter one.
    for (String directive : directives) {
      final int directiveLength = directive.length();
      // case sensitive comparison
      if (CharArrayUtil.regionMatches(comment, startInd, directive)) {
        int endIndex = startInd + directiveLength;
        if (endIndex < textLength) {
          final char endChar = comment.charAt(endIndex);
          //directive should be followed either by a whitespace character,
          //or by the last two characters of the comment
          if (endIndex == textLength - 2 || Character.isWhitespace(endChar)) {
            return endIndex;
          }
        }
      }
    }

    return -1;
  }
}
