/*
 * Defines the symbol primitive type, named Symbol or symbol. It accepts every other JSSymbolType
 * directly, whatever its primitive flag.
 */
package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;

public class JSSymbolType extends JSPrimitiveType {

  @ApiStatus.Internal
  protected JSSymbolType(boolean primitive, @NotNull final JSTypeSource source, @NotNull final JSTypeContext staticOrInstance) {
    super(primitive, source, staticOrInstance);
  }

  @ApiStatus.Internal
  protected JSSymbolType(@NotNull JSTypeSource typeSource, @NotNull CharacterIterator inputStream) {
    super(typeSource, inputStream);
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType type, @NotNull ProcessingContext context) {
    // Unlike strings, symbols have no enum or XML cases; anything else goes to the shared
    // primitive rules, where the class form also accepts null.
    if (type instanceof JSSymbolType) {
      return true;
    }

    return super.isDirectlyAssignableTypeImpl(type, context);
  }

  @Override
  public @NotNull String getClassTypeText() {
    return "Symbol";
  }

  @Override
  public @NotNull String getPrimitiveTypeText() {
    return "symbol";
  }

}
