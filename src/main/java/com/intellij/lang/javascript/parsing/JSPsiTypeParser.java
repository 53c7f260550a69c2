package com.intellij.lang.javascript.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.JavaScriptParserBundle;
import com.intellij.lang.typescript.BasicTypeScriptElementTypes;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.tree.IElementType;

/**
 * Types of the untyped dialects: a qualified name such as {@code a.b.C}, or {@code *}. Typed
 * dialects extend it with their whole type grammar.
 */
public class JSPsiTypeParser<T extends JavaScriptParser> extends JavaScriptParserBase<T> {
  public JSPsiTypeParser(T parser) {
    super(parser);
  }

  public boolean parseType() {
    // A lone `*` is a whole type.
    if (builder.getTokenType() == JSTokenTypes.MULT) {
      parser.buildTokenElement(getSingleTypeElementType());
      return true;
    }
    PsiBuilder.Marker type = builder.mark();
    if (!parseQualifiedTypeName()) {
      // Nothing was consumed, so the caller can try another rule.
      type.drop();
      return false;
    }
    type.done(getSingleTypeElementType());
    return true;
  }

  /**
   * Subclasses override this to build their own node type.
   */
  protected IElementType getSingleTypeElementType() {
    return BasicTypeScriptElementTypes.SINGLE_TYPE;
  }

  public boolean parseQualifiedTypeName() {
    return parseQualifiedTypeName(false);
  }

  /** A dotted name as nested reference expressions; with {@code allowStar} it may end in {@code .*}. */
  public boolean parseQualifiedTypeName(boolean allowStar) {
    // Keywords may start the name too, as they may follow a dot.
    if (!isIdentifierToken(builder.getTokenType()) && !parser.isIdentifierName(builder.getTokenType())) return false;
    PsiBuilder.Marker first = builder.mark();
    parser.advanceAsIdentifier();
    first.done(JSElementTypes.REFERENCE_EXPRESSION);
    // Each part is wrapped by a marker opened before the previous reference, so `a.b.c` nests as
    // ((a).b).c.
    Ref<PsiBuilder.Marker> marker = Ref.create(first.precede());
    while (isAcceptableQualifierSeparator() &&
           !(builder.getTokenType() == JSTokenTypes.DOT && builder.lookAhead(1) == JSTokenTypes.LT)) {
      IElementType separator = builder.getTokenType();
      builder.advanceLexer();
      if (!parseAfterDotInQualifiedTypeNameRest(allowStar, marker, separator)) break;
    }
    // The last opened marker has wrapped nothing and is dropped.
    marker.get().drop();
    return true;
  }

  protected boolean isAcceptableQualifierSeparator() {
    return builder.getTokenType() == JSTokenTypes.DOT;
  }

  /** The part after a separator; the reference built so far is finished and a new one opened around it. */
  protected boolean parseAfterDotInQualifiedTypeNameRest(boolean allowStar, Ref<PsiBuilder.Marker> marker, IElementType separator) {
    boolean result = parseAfterDotInQualifiedTypeNameRest(allowStar, builder.getTokenType(), separator);
    // The reference is finished even when the part is missing, so `a.` still gives a reference
    // with an error.
    marker.get().done(JSElementTypes.REFERENCE_EXPRESSION);
    marker.set(marker.get().precede());
    return result;
  }

  /** Answers whether the name may go on with another separator. */
  protected boolean parseAfterDotInQualifiedTypeNameRest(boolean allowStar, IElementType tokenType, IElementType separator) {
    if (parser.isIdentifierName(tokenType)) {
      parser.advanceAsIdentifier();
      return true;
    }
    if (allowStar && tokenType == JSTokenTypes.MULT) {
      builder.advanceLexer();
      // `.*` must end the name, so false stops the loop.
      return false;
    }
    builder.error(JavaScriptParserBundle.message("javascript.parser.message.expected.name"));
    return false;
  }
}
