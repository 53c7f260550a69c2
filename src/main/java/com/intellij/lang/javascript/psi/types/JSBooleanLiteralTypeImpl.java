/*
 * Represents the literal type true or false, with a flag saying whether it may widen to plain
 * boolean. After the superclass's data, the literal and then the widening flag are read and
 * written as booleans, in the same order both ways. Assignability and equivalence compare the
 * literal value.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.primitives.JSBooleanType;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;

import org.jetbrains.annotations.NotNull;

/**
 * The type {@code true} or {@code false}.
 */
public final class JSBooleanLiteralTypeImpl extends JSBooleanType implements JSPrimitiveLiteralType<Boolean> {
  private final boolean myLiteral;
  private final boolean myAllowWidening;

  public JSBooleanLiteralTypeImpl(boolean literal, boolean allowWidening, @NotNull JSTypeSource source) {
    super(true, source, JSTypeContext.INSTANCE);
    myLiteral = literal;
    myAllowWidening = allowWidening;
  }

  public JSBooleanLiteralTypeImpl(@NotNull JSTypeSource typeSource, @NotNull CharacterIterator inputStream) {
    super(typeSource, inputStream);
    // The order must match serialize: the literal first, then the widening flag.
    myLiteral = JSTypeSerializer.readBoolean(inputStream);
    myAllowWidening = JSTypeSerializer.readBoolean(inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    super.serialize(outputStream);
    JSTypeSerializer.writeBoolean(myLiteral, outputStream);
    JSTypeSerializer.writeBoolean(myAllowWidening, outputStream);
  }

  @Override
  public @NotNull Boolean getLiteral() {
    return myLiteral;
  }

  @Override
  public boolean allowWidening() {
    return myAllowWidening;
  }

  @Override
  public @NotNull JSType copyWithAllowWidening(boolean allowWidening) {
    // Returns this when the widening setting is unchanged, otherwise a copy with the same literal
    // and source.
    return allowWidening == myAllowWidening ? this : new JSBooleanLiteralTypeImpl(myLiteral, allowWidening, getSource());
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSBooleanLiteralTypeImpl(myLiteral, myAllowWidening, source);
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    // A literal fits only the same literal, so true accepts true but not false.
    if (elementType instanceof JSBooleanLiteralTypeImpl) return ((JSBooleanLiteralTypeImpl)elementType).myLiteral == myLiteral;
    // Plain boolean always fits in JavaScript. In other languages it fits only if this literal
    // allows widening and the source is not strict.
    if (elementType instanceof JSBooleanType) return isJavaScript() || myAllowWidening && !isSourceStrict();
    return super.isDirectlyAssignableTypeImpl(elementType, processingContext);
  }

  @Override
  public boolean isEquivalentToWithSameClass(@NotNull JSType type, ProcessingContext processingContext, boolean allowResolve) {
    // Requires the same literal and agreement from the superclass's equivalence check.
    return ((JSBooleanLiteralTypeImpl)type).myLiteral == myLiteral && super.isEquivalentToWithSameClass(type, processingContext, allowResolve);
  }

  @Override
  public @NotNull String getValueAsString() {
    return String.valueOf(myLiteral);
  }

  @Override
  public @NotNull String getDefaultValue() {
    return String.valueOf(myLiteral);
  }
}
