/*
 * Represents a numeric literal type, keeping the numeric value, a widening flag and optionally the
 * literal's source text. Serialization stores the flag and the text, and reading parses the text
 * back into the number. Assignability narrows the inherited number-type rules: without widening,
 * only the same literal or an enum member with an equal constant value is accepted, and plain
 * JavaScript sources accept any number type.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.javascript.types.TSNumberLiteralType;
import com.intellij.lang.javascript.JSNumberParser;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.EnumConstantValue;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnumField;
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSNumberLiteralTypeImpl extends JSNumberType implements JSPrimitiveLiteralType<Double>, TSNumberLiteralType {
  protected final double myLiteral;
  private final boolean myAllowWidening;
  @Nullable protected final String myValueAsString;

  public JSNumberLiteralTypeImpl(double literal, boolean allowWidening, @NotNull JSTypeSource source, @Nullable String valueAsString) {
    // Every number literal type is built with the INSTANCE context.
    super(true, source, JSTypeContext.INSTANCE);
    myLiteral = literal;
    myAllowWidening = allowWidening;
    myValueAsString = valueAsString;
  }

  public JSNumberLiteralTypeImpl(@NotNull JSTypeSource typeSource, @NotNull CharacterIterator inputStream) {
    super(typeSource, inputStream);
    myAllowWidening = JSTypeSerializer.readBoolean(inputStream);
    String value = JSTypeSerializer.readString(inputStream);
    // If the stored text does not parse, the value becomes 0 while the text is kept, so
    // getValueAsString still returns the original text.
    Double aDouble = JSNumberParser.tryParseNumericValue(value, false);
    myLiteral = aDouble != null ? aDouble : 0;
    myValueAsString = value;
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    super.serialize(outputStream);
    JSTypeSerializer.writeBoolean(myAllowWidening, outputStream);
    // Writes getValueAsString, so a literal made without text is stored as Double.toString output,
    // e.g. 5 becomes "5.0", and is parsed back from that.
    JSTypeSerializer.writeString(getValueAsString(), outputStream);
  }

  @Override
  @NotNull
  public String getValueAsString() {
    // The fallback uses Double.toString, so 42 without source text prints as "42.0".
    return myValueAsString != null ? myValueAsString : Double.toString(myLiteral);
  }

  @Override
  @NotNull
  public Double getLiteral() {
    return myLiteral;
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    // Strict sources compare only values: a literal 1 accepts a literal 1.0. Being a double
    // comparison, NaN never matches and 0.0 matches -0.0.
    if (elementType instanceof JSNumberLiteralTypeImpl && isSourceStrict() && !myAllowWidening) {
      return myLiteral == ((JSNumberLiteralTypeImpl)elementType).myLiteral;
    }
    // Reached for non-literal number types, and for literals when the source is not strict; the
    // answer then depends only on whether this is JavaScript.
    if (!myAllowWidening && elementType instanceof JSNumberType) return isJavaScript();
    if (!myAllowWidening && elementType instanceof JSResolvableType) {
      JSResolvedTypeInfo resolvedType = ((JSResolvableType)elementType).resolveType();
      // An enum literal, for example E.A with constant value 3, is accepted only when this literal
      // is also 3. A missing declaration or a non-numeric constant gives false.
      if (resolvedType.isEnumLiteral()) {
        TypeScriptEnumField field = resolvedType.getDeclarationOfType(TypeScriptEnumField.class);
        if (field == null) return false;
        EnumConstantValue value = field.getConstantValue();
        Double numericValue = value.getNumericValue();
        return numericValue != null && numericValue == myLiteral;
      }
      else if (resolvedType.isEnum()) return false;
    }
    // Reached when widening is allowed, or the element is neither a number type nor an enum, and
    // the inherited rules decide.
    return super.isDirectlyAssignableTypeImpl(elementType, processingContext);
  }

  @Override
  public boolean isEquivalentToWithSameClass(@NotNull JSType type, ProcessingContext processingContext, boolean allowResolve) {
    // Besides the inherited check, the numeric values must be equal; the source texts are not
    // compared, so "1" and "1.0" are equivalent.
    return super.isEquivalentToWithSameClass(type, processingContext, allowResolve) && myLiteral == ((JSNumberLiteralTypeImpl)type).myLiteral;
  }

  @Override
  @NotNull
  protected JSNumberLiteralTypeImpl copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSNumberLiteralTypeImpl(getLiteral(), myAllowWidening, source, myValueAsString);
  }

  @Override
  public boolean allowWidening() {
    return myAllowWidening;
  }

  @Override
  @NotNull
  public JSLiteralType copyWithAllowWidening(boolean allowWidening) {
    // Returns the same instance when the flag already matches, so callers may compare by identity
    // to see if anything changed.
    if (myAllowWidening == allowWidening) return this;
    return new JSNumberLiteralTypeImpl(myLiteral, allowWidening, getSource(), myValueAsString);
  }

  @Override
  @NotNull
  public String getDefaultValue() {
    return getValueAsString();
  }

  @Override
  @Nullable
  public Number getValue() {
    return getLiteral();
  }
}
