/*
 * Wraps the JS type of an enum member's constant value and answers questions about it by checking
 * which literal type it holds: string, number or BigInt. The number and BigInt factories build
 * literal types from parsed source, and the value is stored to text with getSerializedString and
 * read back with deserialize. increaseNumericDelta derives a member's value from an earlier
 * numeric member, and any non-numeric value becomes the shared InvalidEnumConstantValue.
 */
package com.intellij.lang.javascript.ecmascript6;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecma6.EnumConstantValue;
import com.intellij.lang.javascript.psi.types.JSBigIntLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSLiteralType;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSNumberLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSStringLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeBaseImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSerializer;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.JSTypeofTypeImpl;
import com.intellij.psi.PsiElement;

import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.StringCharacterIterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EnumTypeConstValue implements EnumConstantValue {

  /**
   * The representation keeps the literal's source spelling alongside the parsed double, so later
   * text output can reuse it.
   */
  public static EnumTypeConstValue createForNumber(double value, String representation, PsiElement element) {
    JSTypeSource source =
      JSTypeSourceFactory.createTypeSource(element, true);
    return new EnumTypeConstValue(new JSNumberLiteralTypeImpl(value, false, source, representation));
  }

  public static EnumTypeConstValue createForBigInt(BigInteger value, String representation, PsiElement element) {
    JSTypeSource source = JSTypeSourceFactory.createTypeSource(element, true);
    return new EnumTypeConstValue(new JSBigIntLiteralTypeImpl(value, false, source, representation));
  }

  public static @NotNull EnumConstantValue deserialize(@NotNull JSTypeSource source, @Nullable String s) {
    // A null string yields the invalid singleton rather than a wrapper with a null type.
    if (s == null) return InvalidEnumConstantValue.INSTANCE;
    return new EnumTypeConstValue(JSTypeSerializer.TYPE_SERIALIZER.read(source, new StringCharacterIterator(s)));
  }

  /**
   * A null type makes this value report invalid, and every typed getter then returns null.
   */
  @Nullable private final JSType myType;

  public EnumTypeConstValue(@Nullable JSType type) {
    myType = type;
  }

  @Override
  public @Nullable String getStringValue() {
    return myType instanceof JSStringLiteralTypeImpl ? ((JSStringLiteralTypeImpl)myType).getLiteral() : null;
  }

  @Override
  public @Nullable Double getNumericValue() {
    return myType instanceof JSNumberLiteralTypeImpl ? ((JSNumberLiteralTypeImpl)myType).getLiteral() : null;
  }

  @Override
  public @Nullable BigInteger getBigIntValue() {
    return myType instanceof JSBigIntLiteralTypeImpl ? ((JSBigIntLiteralTypeImpl)myType).getLiteral() : null;
  }

  @Override
  public @NotNull EnumConstantValue increaseNumericDelta(int delta) {
    // Only number literals can be offset; string, BigInt or other types give the invalid
    // singleton.
    if (!(myType instanceof JSNumberLiteralTypeImpl)) return InvalidEnumConstantValue.INSTANCE;
    double value = ((JSNumberLiteralTypeImpl)myType).getLiteral();
    String stringRepresentation;
    // whole numbers are written without a fractional part
    if ((int)value == value) {
      stringRepresentation = String.valueOf((int)value + delta);
    } else {
      stringRepresentation = String.valueOf(value + delta);
    }

    // The new literal keeps the original type source, so only the value and its text change.
    return new EnumTypeConstValue(new JSNumberLiteralTypeImpl(value + delta, false, myType.getSource(), stringRepresentation));
  }

  @Override
  public @Nullable String getSerializedString() {
    return JSTypeUtils.serializeType(myType);
  }

  @Override
  public @Nullable String getAsString() {
    String stringValue = getStringValue();
    if (stringValue != null) return stringValue;
    // Number and BigInt values fall back to their own string forms once the string check finds no
    // text.
    if (myType instanceof JSNumberLiteralTypeImpl) return ((JSNumberLiteralTypeImpl)myType).getValueAsString();
    if (myType instanceof JSBigIntLiteralTypeImpl) return ((JSBigIntLiteralTypeImpl)myType).getValueAsString();
    return null;
  }

  @Override
  public boolean isLiteral() {
    return myType instanceof JSLiteralType;
  }

  @Override
  public boolean isValid() {
    return myType != null;
  }

  @Override
  public @Nullable JSType getExpandedJSType(@Nullable PsiElement context) {
    // With a context, the stored type is rebuilt with a source taken from that context; without
    // one, the stored type is returned as is.
    JSType type = context == null ? myType : JSTypeBaseImpl.replaceSourceRecursive(myType, JSTypeSourceFactory.createTypeSource(context, true));
    // A typeof type is not returned as itself; it becomes the number primitive type.
    if (type instanceof JSTypeofTypeImpl) {
      return JSNamedTypeFactory.createNumberPrimitiveType(
        JSTypeSourceFactory.createTypeSource(context, true));
    }
    return type;
  }

  @Override
  public @Nullable String getDescription() {
    String stringValue = getStringValue();
    if (stringValue != null) return stringValue;
    Double numericValue = getNumericValue();
    // The pattern prints at most six fractional digits and drops trailing zeros, e.g. 3.0 gives
    // "3" and 0.1234567 gives "0.123457". BigInt values reach the final return and have no
    // description.
    if (numericValue != null) return new DecimalFormat("#.######").format(numericValue);
    return null;
  }
}
