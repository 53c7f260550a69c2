/*
 * Models a T[] array type around a single element type. Copying, hierarchy transforms and
 * substitution all build new instances through create, which picks the readonly subclass when
 * isReadonly() is true, so copies keep that setting. These operations return this when nothing
 * changed. Serialization writes only the element type, and the reading constructor expects exactly
 * that. Record views and the fallback assignability check use the Array<T> or ReadonlyArray<T>
 * form from asGenericType.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An array of elements of one type, written {@code T[]}.
 */
public class JSArrayTypeImpl extends JSTypeBaseImpl implements JSArrayType {
  private final @NotNull JSType myType;

  public JSArrayTypeImpl(@Nullable JSType type, @NotNull JSTypeSource source) {
    super(source);
    // A null element type becomes the any type for this source, so myType is never null.
    myType = type != null ? type : JSAnyType.get(source);
  }

  JSArrayTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    // Reads the single element type that serialize writes, so the two must stay in step.
    myType = JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    JSTypeSerializer.TYPE_SERIALIZER.write(myType, outputStream);
  }

  @Override
  public @NotNull JSType getType() {
    return myType;
  }

  @Override
  public boolean isPrimitive() {
    return false;
  }

  @Override
  public @NotNull JSGenericTypeImpl asGenericType() {
    return GenericArrayBuilder.getGenericType(this, myType, isReadonly());
  }

  private @NotNull JSArrayTypeImpl create(@NotNull JSType type, @NotNull JSTypeSource source) {
    return isReadonly() ? new JSReadonlyArrayTypeImpl(type, source) : new JSArrayTypeImpl(type, source);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    if (isReadonly()) builder.append("readonly ");
    // Union, intersection and function element types get parentheses, because in TypeScript syntax
    // [] would otherwise bind only to the last member or to the return type.
    boolean wrap = myType instanceof JSUnionOrIntersectionType || myType instanceof JSFunctionTypeImpl;
    if (wrap) builder.append("(");
    myType.buildTypeText(format, builder);
    if (wrap) builder.append(")");
    builder.append("[]");
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return create(myType, source);
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform,
                                              @NotNull JSTypeSource newSource) {
    JSType newType = myType.transformTypeHierarchy(childTransform);
    // An unchanged element with the same source gives back this, keeping identity; an unchanged
    // element with a new source gives a plain copy.
    if (newType == myType) return newSource == getSource() ? this : copyWithNewSource(newSource);
    return create(newType, newSource);
  }

  @Override
  protected @Nullable JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    JSType newType = context.substituteNested(myType);
    // A null or identical substitution result keeps this object.
    return newType == null || newType == myType ? this : create(newType, getSource());
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    // The cast requires the caller to pass a JSArrayTypeImpl.
    return myType.isEquivalentTo(((JSArrayTypeImpl)type).myType, context, allowResolve);
  }

  @Override
  protected int hashCodeImpl() {
    // Readonly-ness goes into the hash, so an array and a readonly array with the same element
    // type hash apart.
    return Objects.hash(myType, isReadonly());
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    myType.accept(visitor);
  }

  /**
   * Arrays and tuples fit when their elements do; a readonly array fits only a readonly one.
   */
  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    JSTypeCastUtil.AssignableResult result = isDirectlyAssignableTypeCommon(elementType, processingContext);
    // A definite answer from the shared checks wins over every case below.
    if (result.isStrict()) return result.isAssignable();
    if (elementType instanceof JSArrayType other) {
      if (other.isReadonly() && !isReadonly() && isTypeScript()) return false;
      return myType.isDirectlyAssignableType(other.getType(), processingContext);
    }
    if (elementType instanceof JSTupleType tuple) {
      if (tuple.isReadonly() && !isReadonly() && isTypeScript()) return false;
      for (JSType type : tuple.getTypes()) {
        // A spread member is checked by its component type, so a spread of string[] inside the
        // tuple tests string.
        JSType component = type instanceof JSSpreadType ? ((JSSpreadType)type).getComponentType() : type;
        if (!myType.isDirectlyAssignableType(component, processingContext)) return false;
      }
      return true;
    }
    if (elementType instanceof JSGenericTypeImpl generic && JSArrayType.isGenericArray(generic)) {
      // Array<T> or ReadonlyArray<T> with exactly one argument checks that argument against the
      // element type; any other argument count is accepted.
      return generic.getArguments().size() != 1 || myType.isDirectlyAssignableType(generic.getArguments().get(0), processingContext);
    }
    // Any other type is judged against the Array<T> form of this type.
    return asGenericType().isDirectlyAssignableType(elementType, processingContext);
  }

  @Override
  protected @NotNull JSRecordType asRecordTypeNoCache() {
    return asGenericType().asRecordType();
  }
}
