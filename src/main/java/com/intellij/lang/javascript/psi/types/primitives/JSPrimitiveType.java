/*
 * Base for named primitive JavaScript types that carry one flag telling the lowercase primitive
 * form apart from its class form. The flag is either passed to the constructor or read from a
 * serialized stream after the superclass fields. Serialize writes it in that same position, so
 * reading and writing must keep this order. Equivalence, hashing, assignability, type text and
 * record conversion all consult the flag, and literal subtypes add their widening setting and
 * value.
 */
package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.types.JSLiteralType;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.types.JSPrimitiveLiteralType;
import com.intellij.lang.javascript.psi.types.JSSpecialNamedTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeCastUtil;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSerializer;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public abstract class JSPrimitiveType extends JSSpecialNamedTypeImpl {
  /**
   * True selects the primitive name from getPrimitiveTypeText, such as string; false selects the
   * class name from getClassTypeText, such as String.
   */
  private final boolean primitive;

  public JSPrimitiveType(boolean primitive, @NotNull JSTypeSource source, @NotNull JSTypeContext staticOrInstance) {
    super(source, staticOrInstance);
    this.primitive = primitive;
  }

  public JSPrimitiveType(@NotNull JSTypeSource typeSource, @NotNull CharacterIterator inputStream) {
    super(typeSource, inputStream);
    // Read only after the superclass has consumed its own fields, mirroring serialize, which
    // appends the flag after super.serialize.
    primitive = JSTypeSerializer.readBoolean(inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    super.serialize(outputStream);
    JSTypeSerializer.writeBoolean(primitive, outputStream);
  }

  @Override
  public boolean isPrimitive() {
    return primitive;
  }

  @Override
  public boolean isEquivalentToWithSameClass(@NotNull JSType jsType, ProcessingContext processingContext, boolean allowResolve) {
    // The casts of jsType assume it has this object's class, so when this is a literal type,
    // jsType is one too; widening, superclass equivalence and the primitive flag must all match.
    return (!(this instanceof JSLiteralType) || ((JSLiteralType)this).allowWidening() == ((JSLiteralType)jsType).allowWidening())
           && super.isEquivalentToWithSameClass(jsType, processingContext, allowResolve)
           && ((JSPrimitiveType)jsType).isPrimitive() == isPrimitive();

  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType type, @NotNull final ProcessingContext context) {
    // Only the class form accepts the null type directly; a primitive type falls through to the
    // superclass check.
    if (!isPrimitive()) {
      if (type instanceof JSNullType) return true;
    }

    return super.isDirectlyAssignableTypeImpl(type, context);
  }

  @Override
  protected int hashCodeImpl() {
    // Primitive literals are tested first so they hash by literal value, while other literal types
    // hash by type text; both add widening.
    int value = Objects.hash(getTypeContext(), isPrimitive(), isTypeScript());
    if (this instanceof JSPrimitiveLiteralType) {
      return Objects.hash(value, ((JSPrimitiveLiteralType<?>)this).getLiteral(), ((JSPrimitiveLiteralType<?>)this).allowWidening());
    }
    if (this instanceof JSLiteralType) {
      return Objects.hash(value, getTypeText(), ((JSLiteralType)this).allowWidening());
    }
    return Objects.hash(value, getTypeText());
  }

  @Override
  protected void buildTypeTextImpl(@NotNull final TypeTextFormat format, @NotNull final JSTypeTextBuilder builder) {
    // Int types ignore the format entirely and print the primitive or class name by the flag.
    if (this instanceof JSIntType) {
      builder.append(isPrimitive() ? getPrimitiveTypeText() : getClassTypeText());
      return;
    }
    if (format == TypeTextFormat.SIMPLE) {
      builder.append(getSimpleTypeText());
      return;
    }
    if (isEcma()) {
      builder.append(getClassTypeText());
      return;
    }
    // Earlier returns mean only primitive, non-ECMA types reach here in a format other than
    // SIMPLE.
    if (!isPrimitive() || format == TypeTextFormat.RESOLVED) {
      builder.append(getClassTypeText());
      return;
    }
    if (this instanceof JSPrimitiveLiteralType) {
      boolean fromAllowWidening = ((JSPrimitiveLiteralType<?>)this).allowWidening();
      // A widening literal prints the primitive name in JavaScript, and in TypeScript only for the
      // CODE format; a non-widening literal, or a TypeScript literal in another format, prints its
      // value text.
      builder.append(fromAllowWidening && (!isTypeScript() || format == TypeTextFormat.CODE)
                     ? getPrimitiveTypeText()
                     : ((JSPrimitiveLiteralType<?>)this).getValueAsString());
    }
    else {
      builder.append(getSimpleTypeText());
    }
  }

  @Override
  public final @NotNull String getTypeText(@NotNull final TypeTextFormat format) {
    // SIMPLE text skips the superclass and comes straight from getSimpleTypeText.
    if (format == TypeTextFormat.SIMPLE) {
      return getSimpleTypeText();
    }
    else {
      return super.getTypeText(format);
    }
  }

  /**
   * @return typical class-like name for the current primitive type, for example
   * `String` for the `string` type, or `Number` for the `number`.
   * This is used as fallback when {@link #isEcma} return true -> and we do not need
   * any precise text for ECMA types
   */
  public abstract @NotNull String getClassTypeText();

  /**
   * @return plain primitive type name for the JS primitive types, for example `string`,
   * `number`, `boolean`.
   */
  public abstract @NotNull String getPrimitiveTypeText();

  /**
   * ECMA types other than int use the class name, and primitive literals give their value only
   * under TypeScript. Other types pick a name by the flag: a non-primitive string gives String.
   */
  protected @NotNull String getSimpleTypeText() {
    if (isEcma() && !(this instanceof JSIntType)) {
      return getClassTypeText();
    }
    JSPrimitiveType type = this;
    if (type instanceof JSPrimitiveLiteralType<?>) {
      return isTypeScript() ? ((JSPrimitiveLiteralType<?>)type).getValueAsString() : getPrimitiveTypeText();
    }
    return isPrimitive() ? getPrimitiveTypeText() : getClassTypeText();
  }

  @Override
  protected @NotNull JSTypeCastUtil.AssignableResult isDirectAssignableWithNamedType(@NotNull final JSNamedType namedType,
                                                                                     @NotNull final ProcessingContext context) {
    // A literal that does not allow widening is never assignable with a named type, whatever the
    // superclass would answer.
    if (this instanceof JSPrimitiveLiteralType && !((JSPrimitiveLiteralType<?>)this).allowWidening()) {
      return JSTypeCastUtil.AssignableResult.NOT_ASSIGNABLE;
    }
    return super.isDirectAssignableWithNamedType(namedType, context);
  }

  @Override
  protected @NotNull JSRecordType asRecordTypeNoCache() {
    // Literal types take their record shape from their primitive counterpart, so a literal exposes
    // the same members as its non-literal type.
    if (this instanceof JSLiteralType) {
      return ((JSLiteralType)this).asPrimitiveType().asRecordType();
    }
    return super.asRecordTypeNoCache();
  }
}
