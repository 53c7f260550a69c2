/*
 * Stands for the element type produced by iterating over another type, kept unevaluated until
 * substitution. Substitution first substitutes the wrapped iterable and then asks JSTypeUtils for
 * its component type, falling back to any. Serialization, text, equivalence, hashing, transforms
 * and visiting all go through the single wrapped iterable type. The text form #iterable(...) marks
 * it as unevaluated.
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

/**
 * The type of the elements a {@code for..of} loop gets from an iterable, known once the iterable type is substituted.
 */
public final class JSIterableComponentTypeImpl extends JSTypeBaseImpl implements JSEvaluableType, JSCodeBasedType {
  /**
   * The only state, so two instances wrapping equivalent iterables are equivalent.
   */
  private final @NotNull JSType myIterableType;

  public JSIterableComponentTypeImpl(@NotNull JSType iterableType, @NotNull JSTypeSource source) {
    super(source);
    myIterableType = iterableType;
  }

  public JSIterableComponentTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    // A single type is read, matching what serialize writes.
    myIterableType = JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    JSTypeSerializer.TYPE_SERIALIZER.write(myIterableType, outputStream);
  }

  @Override
  protected @Nullable JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    // A null from substituteNested means the iterable is used as it is.
    JSType iterable = context.substituteNested(myIterableType);
    JSType component = JSTypeUtils.getIterableComponentType(iterable != null ? iterable : myIterableType);
    // When no component type is found the result is any with this type's source, so this
    // substitution never returns null.
    return component != null ? component : JSAnyType.get(getSource());
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // Wrapping a type whose text is Set<number> prints #iterable(Set<number>).
    builder.append("#iterable(");
    myIterableType.buildTypeText(format, builder);
    builder.append(")");
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSIterableComponentTypeImpl(myIterableType, source);
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform,
                                              @NotNull JSTypeSource newSource) {
    JSType type = myIterableType.transformTypeHierarchy(childTransform);
    // Returns this only when the iterable came back as the same instance and the source is the
    // same reference.
    return type == myIterableType && newSource == getSource() ? this : new JSIterableComponentTypeImpl(type, newSource);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    return myIterableType.isEquivalentTo(((JSIterableComponentTypeImpl)type).myIterableType, context, allowResolve);
  }

  @Override
  protected int hashCodeImpl() {
    // Uses the wrapped iterable's hash, as equivalence depends only on it.
    return myIterableType.hashCode();
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    // The wrapped iterable is the only child visited.
    myIterableType.accept(visitor);
  }
}
