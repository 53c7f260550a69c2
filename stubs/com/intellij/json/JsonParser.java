// Stand-in for the host platform's JSON plug-in: parses values, objects, arrays and properties.
package com.intellij.json;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

public class JsonParser implements PsiParser {
  @Override
  public @NotNull ASTNode parse(@NotNull IElementType root, @NotNull PsiBuilder builder) {
    PsiBuilder.Marker file = builder.mark();
    while (!builder.eof()) {
      if (!parseValue(builder)) {
        PsiBuilder.Marker error = builder.mark();
        builder.advanceLexer();
        error.error("JSON value expected");
      }
    }
    file.done(root);
    return builder.getTreeBuilt();
  }

  private static boolean parseValue(PsiBuilder builder) {
    IElementType type = builder.getTokenType();
    if (type == JsonElementTypes.L_CURLY) return parseContainer(builder, JsonElementTypes.R_CURLY, JsonElementTypes.OBJECT, true);
    if (type == JsonElementTypes.L_BRACKET) return parseContainer(builder, JsonElementTypes.R_BRACKET, JsonElementTypes.ARRAY, false);
    IElementType literal = type == JsonElementTypes.DOUBLE_QUOTED_STRING || type == JsonElementTypes.SINGLE_QUOTED_STRING ? JsonElementTypes.STRING_LITERAL
                           : type == JsonElementTypes.NUMBER ? JsonElementTypes.NUMBER_LITERAL
                           : type == JsonElementTypes.TRUE || type == JsonElementTypes.FALSE ? JsonElementTypes.BOOLEAN_LITERAL
                           : type == JsonElementTypes.NULL ? JsonElementTypes.NULL_LITERAL
                           : type == JsonElementTypes.IDENTIFIER ? JsonElementTypes.REFERENCE_EXPRESSION : null;
    if (literal == null) return false;
    PsiBuilder.Marker marker = builder.mark();
    builder.advanceLexer();
    marker.done(literal);
    return true;
  }

  private static boolean parseContainer(PsiBuilder builder, IElementType closing, IElementType nodeType, boolean isObject) {
    PsiBuilder.Marker container = builder.mark();
    builder.advanceLexer();
    while (!builder.eof() && builder.getTokenType() != closing) {
      boolean parsed = isObject ? parseProperty(builder) : parseValue(builder);
      if (!parsed) {
        builder.error(isObject ? "Property expected" : "Value expected");
        if (builder.getTokenType() != JsonElementTypes.COMMA) builder.advanceLexer();
      }
      if (builder.getTokenType() == JsonElementTypes.COMMA) builder.advanceLexer();
      else if (builder.getTokenType() != closing) builder.error("',' or '" + (isObject ? "}" : "]") + "' expected");
    }
    if (builder.getTokenType() == closing) builder.advanceLexer();
    else builder.error("'" + (isObject ? "}" : "]") + "' expected");
    container.done(nodeType);
    return true;
  }

  private static boolean parseProperty(PsiBuilder builder) {
    IElementType type = builder.getTokenType();
    if (type != JsonElementTypes.DOUBLE_QUOTED_STRING && type != JsonElementTypes.SINGLE_QUOTED_STRING && type != JsonElementTypes.IDENTIFIER
        && type != JsonElementTypes.NUMBER) {
      return false;
    }
    PsiBuilder.Marker property = builder.mark();
    parseValue(builder);
    if (builder.getTokenType() == JsonElementTypes.COLON) {
      builder.advanceLexer();
      if (!parseValue(builder)) builder.error("Value expected");
    }
    else {
      builder.error("':' expected");
    }
    property.done(JsonElementTypes.PROPERTY);
    return true;
  }
}
