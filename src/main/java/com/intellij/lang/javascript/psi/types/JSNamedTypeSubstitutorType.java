/*
 * Pairs a generic parameter name with the real type substituted for it, and exists only to carry
 * and show that pair. It can be serialized, hashed and rendered as text such as "T = number".
 * Copying and equivalence checks throw UnsupportedOperationException instead of producing a
 * result.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSNamedTypeSubstitutorType extends JSTypeBaseImpl {
  @NotNull private final JSType myRealType;
  private final String myGenericName;

  public JSNamedTypeSubstitutorType(@NotNull JSTypeSource source, @NotNull JSType realType, String genericName) {
    super(source);
    myRealType = realType;
    myGenericName = genericName;
  }

  JSNamedTypeSubstitutorType(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    // Java evaluates arguments left to right, so the real type is read before the name string,
    // matching the order serialize writes them.
    this(source, JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream), JSTypeSerializer.readString(inputStream));
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    // Base data first, then the real type, then the name; the reading constructor consumes them in
    // this same order.
    super.serialize(outputStream);
    JSTypeSerializer.TYPE_SERIALIZER.write(myRealType, outputStream);
    JSTypeSerializer.writeString(myGenericName, outputStream);
  }

  @NotNull
  @Override
  protected JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform, @NotNull JSTypeSource newSource) {
    return throwEx();
  }

  @NotNull
  @Override
  protected JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return throwEx();
  }

  @NotNull
  public JSType getRealType() {
    return myRealType;
  }

  public String getGenericName() {
    return myGenericName;
  }

  private static <T> T throwEx() {
    // The generic return type lets each overriding method return this call directly, whatever its
    // declared return type.
    throw new UnsupportedOperationException("Substitutor type shouldn't be operated upon");
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    return throwEx();
  }

  @Override
  protected int hashCodeImpl() {
    // Combines the name and the real type; the name field has no @NotNull, and Objects.hash
    // accepts null.
    return Objects.hash(myGenericName, myRealType);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // The name and " = " go first, then the real type's own text in the same format, for example
    // "T = string".
    builder.append(myGenericName + " = ");
    myRealType.buildTypeText(format, builder);
  }
}
