package com.intellij.lang.javascript;

import com.intellij.lang.javascript.dialects.JSLanguageFeature;

import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * What a dialect allows: the family it belongs to, JSX, and its optional features. The lexer of a
 * dialect is made from its holder.
 */
public final class DialectOptionHolder {
  /**
   * Flags in order are ecma4, ecma6, typeScript, flow, jsx, then features; JS_1_5 sets none of
   * them.
   */
  public static final DialectOptionHolder JS_1_5 =
    new DialectOptionHolder("JS_1_5", false, false, false, false, false, EnumSet.noneOf(JSLanguageFeature.class));
  /**
   * JS_WITH_JSX and ECMA_6 carry the same options, so includes holds both ways between them and
   * only the id tells them apart.
   */
  public static final DialectOptionHolder JS_WITH_JSX =
    new DialectOptionHolder("JS_WITH_JSX", false, true, false, false, true, EnumSet.of(JSLanguageFeature.E4X, JSLanguageFeature.TRAILING_FUNCTION_COMMA));
  public static final DialectOptionHolder ECMA_6 =
    new DialectOptionHolder("ECMA_6", false, true, false, false, true, EnumSet.of(JSLanguageFeature.E4X, JSLanguageFeature.TRAILING_FUNCTION_COMMA));
  public static final DialectOptionHolder FLOW =
    new DialectOptionHolder("FLOW", false, true, false, true, true, EnumSet.of(JSLanguageFeature.E4X, JSLanguageFeature.TRAILING_FUNCTION_COMMA));
  /**
   * TS is the only ecma6 holder without JSX or E4X; TSX adds both.
   */
  public static final DialectOptionHolder TS =
    new DialectOptionHolder("TS", false, true, true, false, false, EnumSet.of(JSLanguageFeature.TRAILING_FUNCTION_COMMA));
  public static final DialectOptionHolder TSX =
    new DialectOptionHolder("TSX", false, true, true, false, true, EnumSet.of(JSLanguageFeature.E4X, JSLanguageFeature.TRAILING_FUNCTION_COMMA));
  /**
   * ECMA_4 is the only holder with isECMA4 set, which makes isJavaScript false for it.
   */
  public static final DialectOptionHolder ECMA_4 =
    new DialectOptionHolder("ECMA_4", true, false, false, false, false, EnumSet.of(JSLanguageFeature.E4X));

  public final boolean isECMA4;
  public final boolean isECMA6;
  public final boolean isTypeScript;
  public final boolean isFlow;
  private final boolean myJSX;
  /**
   * Each constant builds its own EnumSet, so no two holders share a feature set.
   */
  private final Set<JSLanguageFeature> myFeatures;
  private final String myId;

  /**
   * Private: the seven constants are the only holders, so == can be used to compare them.
   */
  private DialectOptionHolder(@NonNls @NotNull String id,
                              boolean ecma4,
                              boolean ecma6,
                              boolean typeScript,
                              boolean flow,
                              boolean jsx,
                              @NotNull Set<JSLanguageFeature> features) {
    myId = id;
    isECMA4 = ecma4;
    isECMA6 = ecma6;
    isTypeScript = typeScript;
    isFlow = flow;
    myJSX = jsx;
    myFeatures = features;
  }

  /**
   * Plain JavaScript of any level, Flow included; not TypeScript or ActionScript.
   */
  public boolean isJavaScript() {
    // Also true for JS_1_5, which sets no family flag at all.
    return !isTypeScript && !isECMA4;
  }

  public boolean hasJSSyntax() {
    // Always true as written, since isJavaScript is false only for TypeScript or ECMA 4.
    return isJavaScript() || isTypeScript || isECMA4;
  }

  public boolean isJSX() {
    return myJSX;
  }

  public boolean hasFeature(@NotNull JSLanguageFeature feature) {
    return myFeatures.contains(feature);
  }

  /**
   * True when every option of the other holder is on here too.
   */
  boolean includes(@NotNull DialectOptionHolder other) {
    // For example, ECMA_6 includes JS_1_5 and JS_WITH_JSX but not FLOW or TS, while TSX includes
    // TS; every holder includes itself.
    return (isECMA4 || !other.isECMA4) && (isECMA6 || !other.isECMA6) && (isTypeScript || !other.isTypeScript) &&
           (isFlow || !other.isFlow) && (myJSX || !other.myJSX) && myFeatures.containsAll(other.myFeatures);
  }

  /**
   * The lexer for this dialect; in highlight mode it also reports the tokens only highlighting needs,
   * and in JSDoc types mode it lexes the type expressions of JSDoc comments.
   */
  public @NotNull _JavaScriptLexer createLexer(boolean highlightMode, boolean jsDocTypesMode) {
    // Makes a new lexer on each call; lexers hold state, so each user needs its own.
    return new _JavaScriptLexer(this, highlightMode, jsDocTypesMode);
  }

  @Override
  public String toString() {
    // Only the id, so two holders with the same options still print differently, as JS_WITH_JSX
    // and ECMA_6 do.
    return myId;
  }
}
