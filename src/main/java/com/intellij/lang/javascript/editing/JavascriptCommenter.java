package com.intellij.lang.javascript.editing;

import com.intellij.lang.Commenter;

import org.jetbrains.annotations.Nullable;

/**
 * Line and block comment syntax of JavaScript and its dialects.
 */
public class JavascriptCommenter implements Commenter {
  @Override
  public @Nullable String getLineCommentPrefix() {
    return "//";
  }

  @Override
  public @Nullable String getBlockCommentPrefix() {
    return "/*";
  }

  @Override
  public @Nullable String getBlockCommentSuffix() {
    return "*/";
  }
}
