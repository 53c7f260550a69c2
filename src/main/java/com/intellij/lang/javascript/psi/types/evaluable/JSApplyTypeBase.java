/*
 * Abstract base for types that apply an operation to a single base type. Subclasses supply only
 * create(), which both copy paths use to rebuild an instance of the same subclass around a new
 * base type or a new source. In this class the base type is the only child: it is serialized,
 * visited, hashed and compared, so two instances of one subclass with equivalent base types are
 * equivalent.
 */
package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSEvaluableType;
import com.intellij.lang.javascript.psi.types.JSRecursiveTypeVisitor;
import com.intellij.lang.javascript.psi.types.JSTypeSerializer;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;

@ApiStatus.Internal
public abstract class JSApplyTypeBase extends JSCodeBasedTypeBase implements JSEvaluableType {
  @NotNull protected final JSType myType;

  public JSApplyTypeBase(final @NotNull JSType baseType, final @NotNull JSTypeSource source) {
    super(source);

    myType = baseType;
  }

  /**
   * Reads the base type from the stream with the shared type serializer, mirroring the write of
   * myType in serialize.
   */
  protected JSApplyTypeBase(final @NotNull JSTypeSource source, final @NotNull CharacterIterator inputStream) {
    super(source);

    myType = JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream);
  }

  @Override
  public void serialize(final @NotNull StringBuilder outputStream) {
    super.serialize(outputStream);
    JSTypeSerializer.TYPE_SERIALIZER.write(myType, outputStream);
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    myType.accept(visitor);
  }

  public @NotNull JSType getBaseType() {
    return myType;
  }

  /**
   * @return an instance of a derived class
   */
  protected abstract @NotNull JSApplyTypeBase create(final @NotNull JSType newBaseType, final @NotNull JSTypeSource newSource);

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    final JSApplyTypeBase result = create(myType, source);
    return result;
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childCopy, @NotNull JSTypeSource newSource) {
    final JSType newBaseType = myType.transformTypeHierarchy(childCopy);
    // When the transform returns the base type unchanged by identity, this instance is returned as
    // is, so an unchanged hierarchy keeps its identity and no copy is allocated.
    final JSApplyTypeBase result = (newBaseType == myType) ? this : create(newBaseType, newSource);
    return result;
  }

  @Override
  protected int hashCodeImpl() {
    return myType.hashCode();
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, ProcessingContext context, boolean allowResolve) {
    // The cast assumes the argument is of the same class, and only the base types are compared.
    return myType.isEquivalentTo(((JSApplyTypeBase) type).myType, context, allowResolve);
  }
}
