/*
 * Models a spread or rest type that wraps an inner type and a flag saying whether it is variadic.
 * Serialization writes the inner type and then the flag, and the stream constructor reads them
 * back in that order. Copying, transforming and substituting keep the same instance when the inner
 * type comes back unchanged. Assignability and the element type both go through the component
 * type, which is taken from the inner type's indexable component, or any when there is none.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSSpreadTypeImpl extends JSTypeBaseImpl implements JSSpreadType {
  @NotNull
  private final JSType myInnerType;
  private final boolean myIsVariadic;

  public JSSpreadTypeImpl(@NotNull JSTypeSource source, @NotNull JSType innerType, boolean isVariadic) {
    super(source);
    myInnerType = innerType;
    myIsVariadic = isVariadic;
  }

  public JSSpreadTypeImpl(@NotNull JSTypeSource source, @NotNull JSType innerType) {
    super(source);
    myInnerType = innerType;
    myIsVariadic = false;
  }

  /**
   * Reads the inner type and then the flag, in the same order serialize writes them; reordering
   * either side would corrupt the data it reads back.
   */
  public JSSpreadTypeImpl(@NotNull JSTypeSource typeSource, @NotNull CharacterIterator inputStream) {
    super(typeSource);
    myInnerType = JSTypeSerializer.TYPE_SERIALIZER.read(typeSource, inputStream);
    myIsVariadic = JSTypeSerializer.readBoolean(inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    JSTypeSerializer.TYPE_SERIALIZER.write(myInnerType, outputStream);
    JSTypeSerializer.writeBoolean(myIsVariadic, outputStream);
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    myInnerType.accept(visitor);
  }

  @Override
  @NotNull
  protected JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform,
                                     @NotNull JSTypeSource newSource) {

    JSType type = JSTypeUtils.transformTypeHierarchySafe(myInnerType, childTransform);

    // The identity check returns this when the transform left the inner type untouched, so no new
    // object is built.
    return type == myInnerType ? this : new JSSpreadTypeImpl(newSource, type, myIsVariadic);
  }

  @NotNull
  @Override
  protected JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSSpreadTypeImpl(source, myInnerType, myIsVariadic);
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    // Checks assignability against the element type, so a spread over string[] accepts what string
    // accepts; the base check runs only if the component type is this same instance.
    JSType substitute = getComponentType();

    if (substitute != this) {
      return substitute.isDirectlyAssignableType(elementType, processingContext);
    } else {
      return super.isDirectlyAssignableTypeImpl(elementType, processingContext);
    }
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    // The cast relies on the caller passing a JSSpreadTypeImpl; only inner types are compared, so
    // two spreads that differ only in the variadic flag are equivalent, matching hashCodeImpl.
    return myInnerType.isEquivalentTo(((JSSpreadTypeImpl)type).myInnerType, context, allowResolve);
  }

  @Override
  protected int hashCodeImpl() {
    return myInnerType.hashCode();
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // An inner type of number[] renders as "...number[]".
    builder.append("...");

    myInnerType.buildTypeText(format, builder);
  }

  @Override
  @NotNull
  public JSType getComponentType() {
    // For an inner type of string[] this yields string; when the inner type has no indexable
    // component, any is built with this type's source.
    JSType type = JSTypeUtils.getIndexableComponentType(myInnerType);

    return type != null ? type : JSAnyType.get(getSource());
  }

  @NotNull
  @Override
  public JSType getInnerType() {
    return myInnerType;
  }

  @Override
  public boolean isVariadic() {
    return myIsVariadic;
  }

  @Override
  public boolean isRest() {
    // Rest and variadic are exact opposites, so each spread type is one or the other.
    return !myIsVariadic;
  }

  @NotNull
  @Override
  protected JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    JSType substitute = myInnerType.substitute(context);
    // A null substitution counts as no change, just like getting the same inner type back.
    return substitute == null || substitute == myInnerType ?this :new JSSpreadTypeImpl(getSource(), substitute, myIsVariadic);
  }
}
