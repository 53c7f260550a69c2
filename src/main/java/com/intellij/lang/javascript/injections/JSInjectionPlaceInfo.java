/*
 * Immutable description of one injection place: the host element, the text range within it, and
 * optional prefix and suffix text. StringInterpolationErrorFilter.register takes a list of these
 * but only looks at how many there are.
 */
package com.intellij.lang.javascript.injections;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiLanguageInjectionHost;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSInjectionPlaceInfo {
  private final String myPrefix;
  private final TextRange myRange;
  private final String mySuffix;
  private final PsiLanguageInjectionHost myHost;

  /**
   * Prefix and suffix may be null. Range and host are required.
   */
  public JSInjectionPlaceInfo(@Nullable String prefix, @NotNull TextRange range, @Nullable String suffix, @NotNull PsiLanguageInjectionHost host) {
    myPrefix = prefix;
    myRange = range;
    mySuffix = suffix;
    myHost = host;
  }

  @Nullable
  public String getPrefix() {
    return myPrefix;
  }

  @Nullable
  public String getSuffix() {
    return mySuffix;
  }

  @NotNull
  public TextRange getRange() {
    return myRange;
  }

  @NotNull
  public PsiLanguageInjectionHost getHost() {
    return myHost;
  }
}
