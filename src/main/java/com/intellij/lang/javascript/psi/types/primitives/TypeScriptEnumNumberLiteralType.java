/*
 * Represents a numeric enum member as a number literal type that also keeps its enum's qualified
 * name and its member name. Those two names join the numeric literal in the type's text, hash and
 * equivalence. As a result, two members with the same value but different names are distinct
 * types. Widening yields the enum's named type instead of plain number, and assignability is left
 * entirely to the shared enum check.
 */
package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.types.JSLiteralType;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSNumberLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.util.ProcessingContext;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptEnumNumberLiteralType extends JSNumberLiteralTypeImpl implements TypeScriptEnumLiteralType<Double> {
  private final @NotNull String myOwnerQualifiedName;
  private final @NotNull String myFieldName;

  public TypeScriptEnumNumberLiteralType(double literal,
                                         @NotNull String ownerQualifiedName,
                                         @NotNull String fieldName,
                                         @NotNull JSTypeSource source,
                                         @Nullable String valueAsString) {
    super(literal, true, source, valueAsString);
    myOwnerQualifiedName = ownerQualifiedName;
    myFieldName = fieldName;
  }

  @Override
  public @NotNull JSType widen(final boolean allowResolve) {
    // For a member Color.Red, widening produces the named type Color and reuses this type's
    // source.
    return JSNamedTypeFactory.createType(myOwnerQualifiedName, getSource(), JSTypeContext.INSTANCE);
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(final @NotNull JSType elementType, final @NotNull ProcessingContext processingContext) {
    // The enum check returns a Boolean. A null result and FALSE both count as not assignable, and
    // only an explicit TRUE allows assignment.
    return Boolean.TRUE.equals(JSTypeImpl.isDirectlyAssignableEnum(this, elementType, processingContext));
  }

  @Override
  protected int hashCodeImpl() {
    // Mixes both names into the base hash, so members with equal values but different names
    // usually hash apart.
    return Objects.hash(super.hashCodeImpl(), myFieldName, myOwnerQualifiedName);
  }

  @Override
  public boolean isEquivalentToWithSameClass(@NotNull JSType t, final ProcessingContext c, boolean allowResolve) {
    TypeScriptEnumNumberLiteralType another = (TypeScriptEnumNumberLiteralType)t;
    // Two types are equivalent only when the base literal comparison agrees and both the member
    // name and the enum name match exactly.
    return super.isEquivalentToWithSameClass(t, c, allowResolve) && myFieldName.equals(another.myFieldName) &&
           myOwnerQualifiedName.equals(another.myOwnerQualifiedName);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // Prints the member as Owner.Field rather than its numeric value, the same text that
    // getSimpleTypeText returns.
    builder.append(myOwnerQualifiedName + "." + myFieldName);
  }

  @Override
  public @NotNull JSLiteralType copyWithAllowWidening(boolean allowWidening) {
    // Returns this instance whatever the argument, so the widening flag of an enum member literal
    // is never changed here.
    return this;
  }

  @Override
  protected @NotNull String getSimpleTypeText() {
    return myOwnerQualifiedName + "." + myFieldName;
  }

  @Override
  public @NotNull String getEnumQualifiedName() {
    return myOwnerQualifiedName;
  }

  @Override
  public @NotNull String getEnumFieldName() {
    return myFieldName;
  }
}
