/*
 * Represents the TypeScript awaited form of a referenced type. Substituting it replaces the
 * referenced type and, if the result is a promise, unwraps it to its component type, else keeps
 * it. A lazily computed flag records whether the referenced type has foreign generic parameters;
 * when set, ordinary substitution leaves the type untouched and only full substitution resolves
 * it, with caching. Serialization writes the base data and then the referenced type, and the
 * stream constructor reads them back in that order.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSTypeWithIncompleteSubstitution;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;

public final class TypeScriptAwaitedJSTypeImpl extends JSTypeBaseImpl implements JSTypeWithIncompleteSubstitution, JSCodeBasedType {
  private final @NotNull JSType myReferencedType;
  /**
   * Computed once on first use, atomically, because walking the referenced type for foreign
   * parameters may be costly.
   */
  private final NotNullLazyValue<Boolean> myHasForeignParameters = NotNullLazyValue.atomicLazy(this::hasForeignGenericParameters);

  @ApiStatus.Internal
  TypeScriptAwaitedJSTypeImpl(@NotNull JSType referencedType, @NotNull JSTypeSource source) {
    super(source);
    myReferencedType = referencedType;
  }

  TypeScriptAwaitedJSTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    // Reads the referenced type after whatever the super constructor consumed, mirroring the order
    // used by serialize.
    myReferencedType = JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    super.serialize(outputStream);
    // Must come after the base data so the stream constructor can read it back in the same order.
    JSTypeSerializer.TYPE_SERIALIZER.write(myReferencedType, outputStream);
  }

  @Override
  protected void buildTypeTextImpl(final @NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    builder.append("awaited ");
    myReferencedType.buildTypeText(format, builder);
  }

  @Override
  protected int hashCodeImpl() {
    // The hash depends only on the referenced type, matching equivalence, which also compares only
    // the referenced types.
    return getReferencedType().hashCode();
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    JSType substitute = substituteCompletely();
    // The substitute != this test prevents re-entering this same check when substitution had no
    // effect.
    if (substitute != this && substitute.isDirectlyAssignableType(elementType, processingContext)) {
      return true;
    }

    return super.isDirectlyAssignableTypeImpl(elementType, processingContext);
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform,
                                              @NotNull JSTypeSource newSource) {
    JSType newType = JSTypeUtils.transformTypeHierarchySafe(getReferencedType(), childTransform);

    // Returns this same instance when the transform changed nothing, avoiding a new object and
    // keeping identity.
    if (getReferencedType() == newType) return this;

    return JSCompositeTypeFactory.createAwaitedType(newType, newSource);
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return JSCompositeTypeFactory.createAwaitedType(getReferencedType(), source);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type,
                                                ProcessingContext context,
                                                boolean allowResolve) {
    return getReferencedType().isEquivalentTo(
      ((TypeScriptAwaitedJSTypeImpl)type).getReferencedType(), context, allowResolve);
  }

  @Override
  public @NotNull JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    // With foreign generic parameters partial substitution returns this unchanged, leaving
    // resolution to substituteCompletely.
    return myHasForeignParameters.getValue() ? this : substituteInternal(context);
  }

  @Override
  public @NotNull JSType substituteCompletely() {
    if (myHasForeignParameters.getValue()) {
      // Uses a fresh substitution context and caches the result under the SUBSTITUTE_COMPLETE key.
      return getResolveCachedType(() -> substituteInternal(new JSTypeSubstitutionContextImpl()), SUBSTITUTE_COMPLETE);
    }
    else {
      return substitute();
    }
  }

  /**
   * @noinspection BooleanMethodIsAlwaysInverted
   */
  private boolean hasForeignGenericParameters() {
    return JSTypeUtils.hasForeignGenericParameter(getReferencedType());
  }

  public @NotNull JSType getReferencedType() {
    return myReferencedType;
  }

  private @NotNull JSType substituteInternal(@NotNull JSTypeSubstitutionContext context) {
    JSType referencedType = getReferencedType();
    JSType substitutedType = referencedType.substitute(context);

    // A failed substitution degrades to any, attributed to this type's source.
    if (substitutedType == null) return JSAnyType.get(getSource());

    final JSType promiseComponent = JSTypeUtils.getPromiseComponentTypeOrNull(substitutedType);

    // e.g. Awaited<Promise<string>> gives string, Awaited<number> gives number.
    return promiseComponent == null ? substitutedType : promiseComponent;
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    // The referenced type is the only child a visitor descends into.
    myReferencedType.accept(visitor);
  }
}
