/*
 * Reuses the ECMAScript 6 highlighter and overrides only which token set counts as keywords; the
 * no-argument constructor fixes the dialect options to TS, and the other lets a caller supply its
 * own.
 */
package com.intellij.lang.javascript.highlighting;

import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.dialects.ECMA6SyntaxHighlighterFactory;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;

/**
 * The ECMAScript 6 highlighter with every TypeScript keyword coloured as one.
 */
public class TypeScriptHighlighter extends ECMA6SyntaxHighlighterFactory.ECMA6SyntaxHighlighter {
  public TypeScriptHighlighter() {
    // Chains to the other constructor, so both constructors reach the superclass the same way.
    this(DialectOptionHolder.TS);
  }

  public TypeScriptHighlighter(@NotNull DialectOptionHolder optionHolder) {
    super(optionHolder);
  }

  @Override
  protected @NotNull TokenSet getKeywords() {
    return JSKeywordSets.TYPESCRIPT_KEYWORDS;
  }
}
