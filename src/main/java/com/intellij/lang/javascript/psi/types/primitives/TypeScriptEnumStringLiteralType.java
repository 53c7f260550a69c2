/*
 * A string literal type that also records the enum member it came from, as an owner qualified name
 * and a field name. These two names take part in equality and hashing alongside the literal value,
 * so the same string from different members stays distinct. Widening yields the owning enum's
 * named type rather than plain string, and the type text prints the member reference instead of
 * the quoted string.
 */
package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.types.JSLiteralType;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSStringLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.util.ProcessingContext;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class TypeScriptEnumStringLiteralType extends JSStringLiteralTypeImpl implements TypeScriptEnumLiteralType<String> {
  @NotNull
  private final String myOwnerQualifiedName;
  @NotNull
  private final String myFieldName;

  public TypeScriptEnumStringLiteralType(final String unquotedValue,
                                         @NotNull final String ownerQualifiedName,
                                         @NotNull final String fieldName,
                                         @NotNull final JSTypeSource source) {
    super(unquotedValue, true, source);
    myOwnerQualifiedName = ownerQualifiedName;
    myFieldName = fieldName;
  }

  @Override
  @NotNull
  public JSType widen(boolean allowResolve) {
    // allowResolve is ignored; a member Color.Red widens to the named type Color, built from the
    // same source.
    return JSNamedTypeFactory.createType(myOwnerQualifiedName, getSource(), JSTypeContext.INSTANCE);
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    // A null result from the enum check counts as not assignable.
    final Boolean result = JSTypeImpl.isDirectlyAssignableEnum(this, elementType, processingContext);
    return result != null ? result.booleanValue() : false;
  }

  @Override
  protected int hashCodeImpl() {
    // Both names are folded into the literal's hash, which keeps it in line with the equivalence
    // check below.
    return Objects.hash(super.hashCodeImpl(), myFieldName, myOwnerQualifiedName);
  }

  @Override
  public boolean isEquivalentToWithSameClass(@NotNull JSType _type, ProcessingContext context, boolean strictMode) {
    // The cast assumes the caller passes an instance of this class; any other type would throw
    // ClassCastException.
    TypeScriptEnumStringLiteralType type = (TypeScriptEnumStringLiteralType)_type;
    return super.isEquivalentToWithSameClass(_type, context, strictMode) &&
           myFieldName.equals(type.myFieldName) &&
           myOwnerQualifiedName.equals(type.myOwnerQualifiedName);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // Prints the member reference, for example Color.Red, rather than the literal string.
    builder.append(myOwnerQualifiedName + "." + myFieldName);
  }

  @NotNull
  @Override
  public JSLiteralType copyWithAllowWidening(boolean allowWidening) {
    // The flag is ignored and no copy is made, so the widening behaviour fixed at construction
    // never changes.
    return this;
  }

  @Override
  @NotNull
  public String getEnumQualifiedName() {
    return myOwnerQualifiedName;
  }

  @Override
  @NotNull
  public String getEnumFieldName() {
    return myFieldName;
  }
}
