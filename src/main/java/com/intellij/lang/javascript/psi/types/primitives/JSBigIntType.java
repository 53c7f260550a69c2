/*
 * Describes the JavaScript bigint primitive. It supplies the type texts "bigint" and "BigInt", the
 * default value literal "0n", and an assignability rule that accepts any other bigint type before
 * deferring to the superclass. Both constructors only forward to JSPrimitiveType: one takes
 * explicit flags and the other reads from a character iterator.
 */
package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;

public class JSBigIntType extends JSPrimitiveType {
  /**
   * The default is written as a bigint literal with the n suffix, which keeps it distinct from the
   * number default "0".
   */
  private static final String DEFAULT_VALUE = "0n";

  @ApiStatus.Internal
  protected JSBigIntType(boolean forMethodCall, @NotNull JSTypeSource source, @NotNull JSTypeContext staticOrInstance) {
    super(forMethodCall, source, staticOrInstance);
  }

  @ApiStatus.Internal
  protected JSBigIntType(@NotNull JSTypeSource typeSource, @NotNull CharacterIterator inputStream) {
    super(typeSource, inputStream);
  }

  protected boolean isDirectlyAssignableTypeImpl(@NotNull final JSType elementType, @NotNull final ProcessingContext processingContext) {
    if (elementType instanceof JSBigIntType) {
      return true;
    }
    return super.isDirectlyAssignableTypeImpl(elementType, processingContext);
  }

  @NotNull
  @Override
  public String getClassTypeText() {
    return "BigInt";
  }

  @NotNull
  @Override
  public String getPrimitiveTypeText() {
    return "bigint";
  }

  @Override
  public @NotNull String getDefaultValue() {
    return DEFAULT_VALUE;
  }
}
