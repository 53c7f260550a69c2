/*
 * Models element access as a base type indexed by an index type. The base type lives in the
 * inherited myType and is serialized by the base class, with the index type written after it; the
 * reading constructor reads them back in that order. Substitution substitutes both parts, builds
 * an indexed access type from them through JSCompositeTypeFactory and substitutes that result, so
 * the access itself is worked out from its substituted parts.
 */
package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory;
import com.intellij.lang.javascript.psi.types.JSRecursiveTypeVisitor;
import com.intellij.lang.javascript.psi.types.JSTypeSerializer;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The type of an element access {@code a[k]} from code: the base type indexed by the type of the index.
 */
public final class JSApplyIndexedAccessType extends JSApplyTypeBase {
  private final @NotNull JSType myIndexType;

  public JSApplyIndexedAccessType(@NotNull JSType baseType, @NotNull JSType indexType, @NotNull JSTypeSource source) {
    super(baseType, source);
    myIndexType = indexType;
  }

  public JSApplyIndexedAccessType(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
    myIndexType = JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    super.serialize(outputStream);
    JSTypeSerializer.TYPE_SERIALIZER.write(myIndexType, outputStream);
  }

  public @NotNull JSType getIndexType() {
    return myIndexType;
  }

  @Override
  protected @NotNull JSApplyTypeBase create(@NotNull JSType newBaseType, @NotNull JSTypeSource newSource) {
    // Replaces only the base type and source; the index type is kept.
    return new JSApplyIndexedAccessType(newBaseType, myIndexType, newSource);
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childCopy, @NotNull JSTypeSource newSource) {
    JSType base = myType.transformTypeHierarchy(childCopy);
    JSType index = myIndexType.transformTypeHierarchy(childCopy);
    // The same instance is returned when neither child changes.
    return base == myType && index == myIndexType ? this : new JSApplyIndexedAccessType(base, index, newSource);
  }

  @Override
  protected @Nullable JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    JSType base = context.substituteNested(myType);
    JSType index = context.substituteNested(myIndexType);
    // A part whose substitution gives null is kept as it was; for example a substituted base with
    // an unchanged index still yields an access built from both.
    JSType access = JSCompositeTypeFactory.createIndexedAccessType(base != null ? base : myType, index != null ? index : myIndexType,
                                                                   getSource());
    // The built access type is substituted in the same context before it is returned.
    return context.substituteNested(access);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, ProcessingContext context, boolean allowResolve) {
    // Equivalent only when the base part matches and the index types are equivalent under the same
    // context and resolve setting.
    return super.isEquivalentToWithSameClass(type, context, allowResolve) &&
           myIndexType.isEquivalentTo(((JSApplyIndexedAccessType)type).myIndexType, context, allowResolve);
  }

  @Override
  protected int hashCodeImpl() {
    return Objects.hash(super.hashCodeImpl(), myIndexType);
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    super.acceptChildren(visitor);
    // Visitors see what the base class visits first, then the index type.
    myIndexType.accept(visitor);
  }
}
