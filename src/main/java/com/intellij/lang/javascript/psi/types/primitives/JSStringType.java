/*
 * Defines the string primitive type, named String or string, with an empty string literal as its
 * default value. Assignability accepts every JSStringType, the XML and XMLList types by text, and
 * string enums. An enum literal is checked against string directly. A whole enum is rewritten as a
 * union of its literals and tested again through the public entry point.
 */
package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory;
import com.intellij.lang.javascript.psi.types.JSResolvableType;
import com.intellij.lang.javascript.psi.types.JSResolvedTypeInfo;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;

public class JSStringType extends JSPrimitiveType {
  /**
   * Two double quotes, so the default value is source text for an empty string.
   */
  private static final String DEFAULT_VALUE = "\"\"";

  @ApiStatus.Internal
  protected JSStringType(boolean primitive, @NotNull final JSTypeSource source, @NotNull final JSTypeContext staticOrInstance) {
    super(primitive, source, staticOrInstance);
  }

  @ApiStatus.Internal
  protected JSStringType(@NotNull JSTypeSource typeSource, @NotNull CharacterIterator inputStream) {
    super(typeSource, inputStream);
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType type, @NotNull ProcessingContext context) {
    if (type instanceof JSResolvableType) {
      // Compared by type text before any resolving is done.
      if ("XML".equals(type.getTypeText()) || "XMLList".equals(type.getTypeText())) return true;
      JSResolvedTypeInfo resolved = ((JSResolvableType)type).resolveType();
      if (resolved.isEnumLiteral()) {
        return TypeScriptTypeRelations.checkEnumTypeForPrimitive(resolved, JSStringType.class);
      }
      else if (resolved.isEnum()) {
        JSType optimized = JSCompositeTypeFactory.optimizeTypeIfComposite(TypeScriptTypeRelations.getAsUnionTypeIfEnumWithLiterals(type));
        // The inequality guard stops recursion when the enum cannot be rewritten, since the same
        // argument would otherwise come back into this method.
        return optimized != type && isDirectlyAssignableType(optimized, context);
      }
    }
    // Any JSStringType, primitive or class form, is accepted.
    if (type instanceof JSStringType) {
      return true;
    }

    return super.isDirectlyAssignableTypeImpl(type, context);
  }

  @Override
  public @NotNull String getClassTypeText() {
    return "String";
  }

  @Override
  public @NotNull String getPrimitiveTypeText() {
    return "string";
  }

  @Override
  public @NotNull String getDefaultValue() {
    return DEFAULT_VALUE;
  }
}
