/*
 * A conditional type that opts out of substitution. It is built like its parent, either from four
 * component types or from a serialized character stream, but both substitution entry points return
 * the same instance, so the checked, test and branch types keep their generic parameters
 * unreplaced.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;

import java.text.CharacterIterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptConditionalTypeJSTypeImplNoSubstitute extends TypeScriptConditionalTypeJSTypeImpl {
  public TypeScriptConditionalTypeJSTypeImplNoSubstitute(@NotNull JSTypeSource source,
                                                         @NotNull JSType checkedType,
                                                         @NotNull JSType testType,
                                                         @NotNull JSType typeIfTrue,
                                                         @NotNull JSType typeIfFalse) {
    super(source, checkedType, testType, typeIfTrue, typeIfFalse);
  }

  TypeScriptConditionalTypeJSTypeImplNoSubstitute(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
  }

  @Override
  @Nullable
  public JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    // Returning this ignores the context, so no type argument it carries reaches the component
    // types; callers get the identical object back.
    return this;
  }

  @Override
  @NotNull
  public JSType substituteCompletely() {
    // Full substitution is also a no-op, which keeps this type stable even where a complete,
    // parameter-free type is requested.
    return this;
  }
}
