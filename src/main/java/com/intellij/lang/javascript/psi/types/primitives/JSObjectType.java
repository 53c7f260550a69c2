/*
 * Models the built-in Object type. Its text is always the literal "Object", and it treats every
 * element type as directly assignable, so any value can be stored into it. Both constructors only
 * pass their arguments to the superclass.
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

final public class JSObjectType extends JSSpecialNamedTypeImpl {

  public JSObjectType(@NotNull final JSTypeSource source,
                      @NotNull final JSTypeContext staticOrInstance) {
    super(source, staticOrInstance);
  }

  /**
   * Builds the type from a character stream by delegating the parsing to the superclass.
   */
  public JSObjectType(@NotNull JSTypeSource typeSource, @NotNull CharacterIterator inputStream) {
    super(typeSource, inputStream);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    builder.append("Object");
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull final JSType elementType, @NotNull final ProcessingContext processingContext) {
    // Returns true for every element type, null included, and never consults the superclass.
    return true;
  }
}
