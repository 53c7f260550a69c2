/*
 * Represents the special named type whose text is always "uint" and whose default value is the
 * source text "0". Either constructor passes its source plus a context or a serialized character
 * stream straight to the base class.
 */
package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.types.JSSpecialNamedTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;

import org.jetbrains.annotations.NotNull;

public final class JSUintType extends JSSpecialNamedTypeImpl {
  public JSUintType(final @NotNull JSTypeSource source, final @NotNull JSTypeContext staticOrInstance) {
    super(source, staticOrInstance);
  }

  public JSUintType(final @NotNull JSTypeSource typeSource, final @NotNull CharacterIterator inputStream) {
    super(typeSource, inputStream);
  }

  @Override
  protected void buildTypeTextImpl(final @NotNull TypeTextFormat format,
                                   final @NotNull JSTypeTextBuilder builder) {
    builder.append("uint");
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(final @NotNull JSType elementType,
                                                 final @NotNull ProcessingContext processingContext) {
    // A number type or an int type is accepted here without further checks. Any other element type
    // falls through to the base class rule.
    if (elementType instanceof JSNumberType) {
      return true;
    }

    if (elementType instanceof JSIntType) {
      return true;
    }

    return super.isDirectlyAssignableTypeImpl(elementType, processingContext);
  }

  @Override
  public @NotNull String getDefaultValue() {
    // The default is returned as source text, not as a numeric value.
    return "0";
  }
}
