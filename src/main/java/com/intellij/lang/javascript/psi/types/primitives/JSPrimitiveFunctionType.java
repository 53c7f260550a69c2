/*
 * Models the primitive Function type as a function signature with no known return or this type and
 * a single fixed parameter decorator. Both copy methods ignore their arguments and return this, so
 * the type cannot be altered through them. For assignability it accepts null, any
 * JSFunctionTypeImpl, JavaScript named types that have a function type, and record types with call
 * signatures. A JSTypeImpl whose substitution in the processing context yields a different type is
 * checked again against that result.
 */
package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.JSParameterTypeDecorator;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.types.JSFunctionTypeImpl;
import com.intellij.lang.javascript.psi.types.JSParameterTypeDecoratorImpl;
import com.intellij.lang.javascript.psi.types.JSSpecialNamedTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final public class JSPrimitiveFunctionType extends JSSpecialNamedTypeImpl implements JSFunctionType {
  public JSPrimitiveFunctionType(@NotNull final JSTypeSource source,
                                 @NotNull final JSTypeContext staticOrInstance) {
    super(source, staticOrInstance);
  }

  public JSPrimitiveFunctionType(@NotNull JSTypeSource typeSource, @NotNull CharacterIterator inputStream) {
    super(typeSource, inputStream);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    builder.append("Function");
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull final JSType elementType, @NotNull final ProcessingContext processingContext) {
    if (elementType instanceof JSNullType) {
      return true;
    }
    else if (elementType instanceof JSFunctionTypeImpl) {
      return true;
    }
    else if (elementType instanceof JSTypeImpl) {
      if (elementType.isJavaScript() && JSTypeUtils.hasFunctionType(elementType, false, getSourceElement())) {
        return true;
      }

      // Substitution is compared by identity; when nothing changes, checking continues with the
      // record test and then the superclass.
      final JSType substitution = elementType.substitute(processingContext);
      if (substitution != elementType) {
        // Re-enters the public check, so the substituted type goes through every case again,
        // including any further substitution.
        return isDirectlyAssignableType(substitution, processingContext);
      }
    }
    if (elementType instanceof JSRecordType) {
      // A record with no call signatures is rejected here, and the superclass is never asked.
      return !((JSRecordType)elementType).getCallSignatures().isEmpty();
    }

    return super.isDirectlyAssignableTypeImpl(elementType, processingContext);
  }

  @Override
  @Nullable
  public JSType getReturnType() {
    // Callers must handle a null return type, since this type has no known result.
    return null;
  }

  @Override
  @NotNull
  public List<JSParameterTypeDecorator> getParameters() {
    // Returns a new one-element list on each call, holding a decorator whose type is null.
    return Collections.singletonList(new JSParameterTypeDecoratorImpl(null, true, true, false));
  }

  @NotNull
  @Override
  public JSFunctionType copyWithReturnType(@NotNull final JSType newReturnType) {
    // Returns this unchanged, so the new return type is dropped and getReturnType stays null.
    return this;
  }

  @NotNull
  @Override
  public JSFunctionType copyWithParameters(@NotNull final List<JSParameterTypeDecorator> parameters) {
    return this;
  }

  @Override
  public @Nullable JSType getThisType() {
    return null;
  }

  @Override
  public boolean hasGenericArguments() {
    return false;
  }

  @Override
  @NotNull
  protected Stream<JSType> getFunctionTypesImpl(@NotNull ProcessingContext processingContext, boolean newCallSignatures) {
    // The function types yielded are just this instance, whatever the context or newCallSignatures
    // flag.
    return Stream.of(this);
  }
}
