/*
 * Applies intrinsic string transformations (upper, lower, capitalize, uncapitalize) at the type
 * level. createType evaluates the mapping at once for string literals and maps it over unions and
 * never. It wraps the operand in an instance of this class only for generic index types, whose
 * value is not yet known. Wrapped instances are evaluated again when substitution or a hierarchy
 * copy changes the operand. They are serialized as the kind name followed by the operand type, and
 * the stream constructor reads them back in that order.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptNeverType;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One of {@link TypeScriptIntrinsicTypeKind string manipulation types}.
 */
public final class TypeScriptStringMappingTypeImpl extends JSTypeBaseImpl implements JSEvaluableType {
  /**
   * Which of the four transformations is pending on the operand.
   */
  private final @NotNull TypeScriptIntrinsicTypeKind myKind;
  /**
   * The operand still to be mapped; when built through createType it is a generic index type.
   */
  private final @NotNull JSType myType;

  /**
   * Applies built-in transformation defined by the {@code kind} to the provided {@code string} value.
   */
  public static @NotNull String applyStringMapping(@NotNull TypeScriptIntrinsicTypeKind kind, @NotNull String value) {
    // The switch covers all four kinds, so each kind yields a result. For example, "fooBar" with
    // CAPITALIZE gives "FooBar", and "FooBar" with UNCAPITALIZE gives "fooBar".
    return switch (kind) {
      case UPPERCASE -> StringUtil.toUpperCase(value);
      case LOWERCASE -> StringUtil.toLowerCase(value);
      case CAPITALIZE -> StringUtil.capitalize(value);
      case UNCAPITALIZE -> StringUtil.decapitalize(value);
    };
  }

  /**
   * Immediately applies built-in transformation to string literal types and maps it over union and never types.
   * Creates a generic instance for generic index types and returns other types unchanged.
   */
  public static @NotNull JSType createType(@NotNull TypeScriptIntrinsicTypeKind kind, @NotNull JSType type, @NotNull JSTypeSource source) {
    if (type instanceof JSUnionType || type instanceof TypeScriptNeverType) {
      // Each member is handled recursively, so UPPERCASE over the union "a" | "b" gives "A" | "B".
      return TypeScriptTypeRelations.mapType(type, t -> createType(kind, t, source));
    }
    else if (type instanceof JSStringLiteralTypeImpl) {
      // The result is a new literal holding the mapped text, passed false as its flag, and it
      // keeps the original literal's source rather than the given one.
      return new JSStringLiteralTypeImpl(applyStringMapping(kind, ((JSStringLiteralTypeImpl)type).getLiteral()), false,
                                         type.getSource());
    }
    else if (TypeScriptTypeRelations.isGenericIndexType(type)) {
      // The transformation is deferred until substitution supplies a concrete operand.
      return new TypeScriptStringMappingTypeImpl(kind, type, source);
    }
    else {
      // Any other type, such as plain string, is returned as-is and the mapping is dropped.
      return type;
    }
  }

  private TypeScriptStringMappingTypeImpl(@NotNull TypeScriptIntrinsicTypeKind kind, 
                                          @NotNull JSType type, 
                                          @NotNull JSTypeSource source) {
    super(source);
    myKind = kind;
    myType = type;
  }

  TypeScriptStringMappingTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    // Fields are read in the order serialize writes them. requireNonNull throws if the stored name
    // matches no known kind.
    myKind = Objects.requireNonNull(TypeScriptIntrinsicTypeKind.fromString(JSTypeSerializer.readString(inputStream)));
    myType = JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    super.serialize(outputStream);
    JSTypeSerializer.writeString(myKind.getName(), outputStream);
    JSTypeSerializer.TYPE_SERIALIZER.write(myType, outputStream);
  }

  public @NotNull TypeScriptIntrinsicTypeKind getKind() {
    return myKind;
  }

  public @NotNull JSType getType() {
    return myType;
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform,
                                              @NotNull JSTypeSource newSource) {
    JSType newType = JSTypeUtils.transformTypeHierarchySafe(getType(), childTransform);
    // Returns the same instance when neither the child nor the source changed, so unchanged
    // hierarchies are not rebuilt.
    if (myType == newType) return newSource == getSource() ? this : copyWithNewSource(newSource);
    // A changed operand goes back through createType, so it may collapse into a literal or a union
    // instead of a new wrapper.
    return createType(myKind, newType, newSource);
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new TypeScriptStringMappingTypeImpl(myKind, myType, source);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context,
                                                boolean allowResolve) {
    TypeScriptStringMappingTypeImpl mappingType = (TypeScriptStringMappingTypeImpl)type;
    if (myKind != mappingType.getKind()) return false;
    return myType.isEquivalentTo(mappingType.getType(), context, allowResolve);
  }

  @Override
  protected int hashCodeImpl() {
    // The hash combines both fields that the equivalence check compares.
    return Objects.hash(myKind, myType);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // The text is the kind name followed by the operand in angle brackets.
    builder.append(myKind.getName()).append("<").append(myType, format).append(">");
  }

  @Override
  protected JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    JSType type = context.substituteNested(myType);
    // A substituted operand is re-evaluated. For example, with UPPERCASE, substituting "x" yields
    // the literal "X".
    if (type != null && myType != type) {
      return createType(myKind, type, getSource());
    }

    // Even when substitution changes nothing, a literal operand is evaluated rather than kept
    // wrapped.
    if (myType instanceof JSStringLiteralTypeImpl) {
      return createType(myKind, myType, getSource());
    }
    return this;
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    myType.accept(visitor);
  }
}
