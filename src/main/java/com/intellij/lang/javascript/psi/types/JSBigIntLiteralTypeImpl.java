/*
 * Represents one bigint literal value as a type. It keeps the value, whether the value may widen
 * to plain bigint, and the source text. The reading constructor reads the superclass's data first,
 * then a string and a boolean, in the order serialize writes them. Assignability and equivalence
 * compare by the literal value.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.primitives.JSBigIntType;
import com.intellij.util.ProcessingContext;

import java.math.BigInteger;
import java.text.CharacterIterator;

import org.jetbrains.annotations.NotNull;

/**
 * The type of one bigint value, such as {@code 10n}; the text it was written with is kept.
 */
public final class JSBigIntLiteralTypeImpl extends JSBigIntType implements JSPrimitiveLiteralType<BigInteger> {
  private final @NotNull BigInteger myLiteral;
  private final boolean myAllowWidening;
  private final @NotNull String myRepresentation;

  public JSBigIntLiteralTypeImpl(@NotNull BigInteger literal, boolean allowWidening, @NotNull JSTypeSource source,
                                 @NotNull String representation) {
    super(true, source, JSTypeContext.INSTANCE);
    myLiteral = literal;
    myAllowWidening = allowWidening;
    myRepresentation = representation;
  }

  public JSBigIntLiteralTypeImpl(@NotNull JSTypeSource typeSource, @NotNull CharacterIterator inputStream) {
    super(typeSource, inputStream);
    myRepresentation = JSTypeSerializer.readString(inputStream);
    myAllowWidening = JSTypeSerializer.readBoolean(inputStream);
    // Drops a trailing n and all underscores before parsing the digits as a decimal number, so
    // 1_000n gives 1000.
    String digits = myRepresentation.endsWith("n") ? myRepresentation.substring(0, myRepresentation.length() - 1) : myRepresentation;
    myLiteral = new BigInteger(digits.replace("_", ""));
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    super.serialize(outputStream);
    // Writes the numeric value in decimal, so a literal written 1_000n is written as 1000.
    JSTypeSerializer.writeString(myLiteral.toString(), outputStream);
    JSTypeSerializer.writeBoolean(myAllowWidening, outputStream);
  }

  @Override
  public @NotNull BigInteger getLiteral() {
    return myLiteral;
  }

  @Override
  public boolean allowWidening() {
    return myAllowWidening;
  }

  @Override
  public @NotNull JSType copyWithAllowWidening(boolean allowWidening) {
    // Returns this when the widening setting is unchanged.
    return allowWidening == myAllowWidening ? this : new JSBigIntLiteralTypeImpl(myLiteral, allowWidening, getSource(), myRepresentation);
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSBigIntLiteralTypeImpl(myLiteral, myAllowWidening, source, myRepresentation);
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    // A bigint literal fits only a literal with an equal value, so 10n accepts 10n but not 11n.
    if (elementType instanceof JSBigIntLiteralTypeImpl) return ((JSBigIntLiteralTypeImpl)elementType).myLiteral.equals(myLiteral);
    // Plain bigint always fits in JavaScript. In other languages it fits only when this literal
    // allows widening and the source is not strict.
    if (elementType instanceof JSBigIntType) return isJavaScript() || myAllowWidening && !isSourceStrict();
    return super.isDirectlyAssignableTypeImpl(elementType, processingContext);
  }

  @Override
  public boolean isEquivalentToWithSameClass(@NotNull JSType type, ProcessingContext processingContext, boolean allowResolve) {
    // Equal values are not enough on their own; the superclass check must agree as well.
    return ((JSBigIntLiteralTypeImpl)type).myLiteral.equals(myLiteral) && super.isEquivalentToWithSameClass(type, processingContext, allowResolve);
  }

  @Override
  public @NotNull String getValueAsString() {
    // Built from the parsed value, so a literal written 1_000n comes back as 1000n.
    return myLiteral + "n";
  }

  @Override
  public @NotNull String getDefaultValue() {
    return getValueAsString();
  }
}
