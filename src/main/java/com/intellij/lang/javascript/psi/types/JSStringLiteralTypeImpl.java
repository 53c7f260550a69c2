/*
 * Represents a string literal type that holds its unquoted text and a flag saying whether it may
 * widen to plain string. Serialization writes the base string type's data first and then appends
 * the value and the flag. Assignability compares literal values exactly when the source is strict,
 * accepts any string type in JavaScript, and matches TypeScript enum members by their constant
 * string value. Its text form is the value escaped and wrapped in double quotes.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.javascript.types.TSStringLiteralType;
import com.intellij.lang.javascript.JSStringUtil;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.EnumConstantValue;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnumField;
import com.intellij.lang.javascript.psi.types.primitives.JSStringType;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class JSStringLiteralTypeImpl extends JSStringType implements JSPrimitiveLiteralType<String>, TSStringLiteralType {
  @NotNull
  protected final String myUnquotedValue;
  protected final boolean myAllowWidening;

  public JSStringLiteralTypeImpl(@NotNull String unquotedValue, boolean allowWidening, @NotNull JSTypeSource source) {
    super(true, source, JSTypeContext.INSTANCE);
    myUnquotedValue = unquotedValue;
    myAllowWidening = allowWidening;
  }

  /**
   * The base class reads its part first, then the value and the flag, mirroring the order
   * serialize uses.
   */
  public JSStringLiteralTypeImpl(@NotNull JSTypeSource typeSource, @NotNull CharacterIterator inputStream) {
    super(typeSource, inputStream);
    myUnquotedValue = JSTypeSerializer.readString(inputStream);
    myAllowWidening = JSTypeSerializer.readBoolean(inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    super.serialize(outputStream);
    JSTypeSerializer.writeString(myUnquotedValue, outputStream);
    JSTypeSerializer.writeBoolean(myAllowWidening, outputStream);
  }

  @NotNull
  @Override
  public String getLiteral() {
    return myUnquotedValue;
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    // With both sides literals, a strict source, and either widening off or a subtyping context
    // set, only equal values match: "a" does not accept "b".
    if (elementType instanceof JSStringLiteralTypeImpl && isSourceStrict() &&
        (!myAllowWidening || processingContext.get(JSTypeComparingCache.SUBTYPING_CONTEXT) == Boolean.TRUE)) {
      return myUnquotedValue.equals(((JSStringLiteralTypeImpl)elementType).myUnquotedValue);
    }

    if (elementType instanceof JSStringType) {
      // In JavaScript any string type is accepted; elsewhere a non-widening literal rejects every
      // other string type, including plain string.
      if (isJavaScript()) {
        return true;
      }
      if (!myAllowWidening) {
        return false;
      }
    }

    // For a non-widening literal, an enum member is accepted only when its declared constant's
    // string value equals this literal; a whole enum, or a member with no declaration found, is
    // rejected.
    if (!myAllowWidening && elementType instanceof JSResolvableType) {
      JSResolvedTypeInfo resolvedType = ((JSResolvableType)elementType).resolveType();

      if (resolvedType.isEnumLiteral()) {
        TypeScriptEnumField field = resolvedType.getDeclarationOfType(TypeScriptEnumField.class);

        if (field == null) return false;

        EnumConstantValue value = field.getConstantValue();
        String stringValue = value.getStringValue();

        // Objects.equals copes with a null string value, giving false because the literal itself
        // is never null.
        return Objects.equals(stringValue, myUnquotedValue);
      }
      else if (resolvedType.isEnum()) {
        return false;
      }
    }

    return super.isDirectlyAssignableTypeImpl(elementType, processingContext);
  }

  @Override
  public boolean isEquivalentToWithSameClass(@NotNull JSType type, ProcessingContext processingContext, boolean allowResolve) {
    // Requires equal text and the base class's checks; the widening flag takes no part in
    // equivalence.
    return myUnquotedValue.equals(((JSStringLiteralTypeImpl)type).myUnquotedValue) &&
           super.isEquivalentToWithSameClass(type, processingContext, allowResolve);
  }

  @Override
  public boolean allowWidening() {
    return myAllowWidening;
  }

  @NotNull
  @Override
  protected JSStringLiteralTypeImpl copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSStringLiteralTypeImpl(getLiteral(), myAllowWidening, source);
  }

  @NotNull
  @Override
  public JSLiteralType copyWithAllowWidening(boolean allowWidening) {
    // Returns this when the flag already matches, so no duplicate instance is created.
    if (myAllowWidening == allowWidening) return this;
    return new JSStringLiteralTypeImpl(myUnquotedValue, allowWidening, getSource());
  }

  @NotNull
  @Override
  public String getValueAsString() {
    return getDefaultValue();
  }

  @NotNull
  @Override
  public String getDefaultValue() {
    StringBuilder builder = new StringBuilder();

    // The value is escaped for a double-quoted context and then wrapped, so abc becomes "abc".
    JSStringUtil.escapeSimpleStringChars(myUnquotedValue, '"', true, true, false, builder);

    return StringUtil.wrapWithDoubleQuote(builder.toString());
  }
}
