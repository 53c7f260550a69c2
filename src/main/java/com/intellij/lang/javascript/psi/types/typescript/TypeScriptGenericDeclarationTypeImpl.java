/*
 * Represents a TypeScript generic type parameter declaration as a type: its generic id, an
 * optional constraint, an optional default and a const modifier. Constraint and default are held
 * as lazy values, and most operations force them. These include serialization, the copy methods
 * that transform them, child visiting, equivalence, hashing and text building. The serialize
 * method and the stream constructor use the same field order: base data, id, nullable constraint,
 * nullable default, then the const boolean. Instances are immutable, so transforms and source
 * changes build new objects.
 */
package com.intellij.lang.javascript.psi.types.typescript;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.types.JSGenericParameterType;
import com.intellij.lang.javascript.psi.types.JSRecursiveTypeVisitor;
import com.intellij.lang.javascript.psi.types.JSTypeBaseImpl;
import com.intellij.lang.javascript.psi.types.JSTypeGenericId;
import com.intellij.lang.javascript.psi.types.JSTypeSerializer;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptGenericDeclarationTypeImpl extends JSTypeBaseImpl implements JSGenericParameterType {
  private final @NotNull JSTypeGenericId myId;
  /**
   * Null when no constraint is declared; when present, the wrapped value is never null.
   */
  private final @Nullable NotNullLazyValue<? extends JSType> myConstraintType;
  private final @Nullable NotNullLazyValue<? extends JSType> myDefaultType;
  private final boolean myConst;

  public TypeScriptGenericDeclarationTypeImpl(@NotNull JSTypeGenericId id,
                                              @Nullable NotNullLazyValue<? extends JSType> constraintType,
                                              @Nullable NotNullLazyValue<? extends JSType> defaultType,
                                              final @NotNull JSTypeSource source,
                                              boolean aConst) {
    super(source);
    myId = id;
    myConstraintType = constraintType;
    myDefaultType = defaultType;
    myConst = aConst;
  }

  /**
   * Reads fields in exactly the order serialize writes them, so both must change together. Values
   * decoded here are already resolved and are stored as constant lazy values.
   */
  public TypeScriptGenericDeclarationTypeImpl(final @NotNull JSTypeSource source, final @NotNull CharacterIterator inputStream) {
    super(source);
    myId = JSTypeSerializer.readGenericId(inputStream);
    final JSType constraintType = JSTypeSerializer.NULLABLE_TYPE_SERIALIZER.read(source, inputStream);
    myConstraintType = constraintType == null ? null : NotNullLazyValue.createConstantValue(constraintType);
    final JSType defaultType = JSTypeSerializer.NULLABLE_TYPE_SERIALIZER.read(source, inputStream);
    myDefaultType = defaultType == null ? null : NotNullLazyValue.createConstantValue(defaultType);
    myConst = JSTypeSerializer.readBoolean(inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    super.serialize(outputStream);
    JSTypeSerializer.writeGenericId(myId, outputStream);
    // Forces both lazy values; a null constraint or default is written as the serializer's null
    // marker, which the stream constructor turns back into a missing value.
    JSTypeSerializer.NULLABLE_TYPE_SERIALIZER.write(getConstraintType(), outputStream);
    JSTypeSerializer.NULLABLE_TYPE_SERIALIZER.write(getDefaultType(), outputStream);
    JSTypeSerializer.writeBoolean(myConst, outputStream);
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform, @NotNull JSTypeSource newSource) {
    JSType defaultType = getDefaultType();
    JSType newDefault = JSTypeUtils.transformTypeHierarchySafe(defaultType, childTransform);
    JSType constraintType = getConstraintType();
    JSType newConstraint = JSTypeUtils.transformTypeHierarchySafe(constraintType, childTransform);
    // Compares by reference: if the transform returned the very same constraint and default
    // objects, this instance is reused as is, including its current source rather than newSource.
    if (newDefault == defaultType && newConstraint == constraintType) {
      return this;
    }
    return new TypeScriptGenericDeclarationTypeImpl(myId,
                                                    newConstraint != null ? NotNullLazyValue.createConstantValue(newConstraint) : null,
                                                    newDefault != null ? NotNullLazyValue.createConstantValue(newDefault) : null,
                                                    newSource,
                                                    myConst);
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    // Passes the lazy holders through unforced, so a source change never triggers computing the
    // constraint or default.
    return new TypeScriptGenericDeclarationTypeImpl(myId, myConstraintType, myDefaultType, source, myConst);
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    return super.isDirectlyAssignableTypeImpl(elementType, processingContext);
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    // Visits the constraint before the default, skipping whichever is absent.
    JSType constraintType = getConstraintType();
    if (constraintType != null) {
      constraintType.accept(visitor);
    }
    JSType defaultType = getDefaultType();
    if (defaultType != null) {
      defaultType.accept(visitor);
    }
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    // The cast relies on the base class calling this only when both types share this class.
    final TypeScriptGenericDeclarationTypeImpl rType = (TypeScriptGenericDeclarationTypeImpl)type;
    if (!Objects.equals(rType.getName(), getName())) {
      return false;
    }
    if (!JSType.isEquivalentToSafe(getConstraintType(), rType.getConstraintType(), context, allowResolve)) {
      return false;
    }
    if (!JSType.isEquivalentToSafe(getDefaultType(), rType.getDefaultType(), context, allowResolve)) {
      return false;
    }
    // The const flag takes no part in equivalence, and it is likewise absent from hashCodeImpl.
    return myId.equals(rType.myId);
  }

  @Override
  protected int hashCodeImpl() {
    // Hashes the same id, constraint and default that equivalence compares, forcing both lazy
    // values.
    return Objects.hash(myId, getConstraintType(), getDefaultType());
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // Text is rendered as "const T extends Constraint=Default", with the default written after
    // the constraint, e.g. "T extends object=string".
    if (myConst) {
      builder.append("const ");
    }
    builder.append(myId.getName());
    JSType constraintType = getConstraintType();
    if (constraintType != null) {
      builder.append(" extends ");
      constraintType.buildTypeText(format, builder);
    }
    JSType defaultType = getDefaultType();
    if (defaultType != null) {
      builder.append("=");
      defaultType.buildTypeText(format, builder);
    }
  }

  @Override
  public @Nullable JSType getConstraintType() {
    // Forces the lazy constraint on each call; the lazy holder decides whether the value is
    // computed once or each time.
    return myConstraintType != null ? myConstraintType.getValue() : null;
  }

  public @Nullable JSType getDefaultType() {
    return myDefaultType != null ? myDefaultType.getValue() : null;
  }

  public boolean isConst() { return myConst; }

  public @NotNull String getName() {
    return myId.getName();
  }

  @Override
  public @NotNull JSTypeGenericId getGenericId() {
    return myId;
  }
  
  /**
   * Builds a parameter type from the id, source, constraint and const flag; the default type is
   * not passed on.
   */
  public @NotNull JSGenericParameterType toGenericParameter() {
    return new TypeScriptGenericParameterImpl(myId, getSource(), getConstraintType(), myConst);
  }
}
