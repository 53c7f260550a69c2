/*
 * Wraps one inner type and routes its operations to it: serializing, text, equivalence, hashing,
 * assignability and visiting look only at the inner type. Transformations build a new instance
 * only when the inner type or the source changes, and return this otherwise.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The type of a rest parameter, written with the type of one of its elements.
 */
public final class JSRestTypeImpl extends JSTypeBaseImpl implements JSRestType {
  private final @NotNull JSType myInnerType;

  public JSRestTypeImpl(@NotNull JSType innerType, @NotNull JSTypeSource source) {
    super(source);
    myInnerType = innerType;
  }

  public JSRestTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    // Reads exactly one nested type, mirroring serialize, which writes only the inner type; the
    // two must stay in step.
    myInnerType = JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    JSTypeSerializer.TYPE_SERIALIZER.write(myInnerType, outputStream);
  }

  @Override
  public @NotNull JSType getInnerType() {
    return myInnerType;
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // An inner type whose text is T is shown as ...T.
    builder.append("...");
    myInnerType.buildTypeText(format, builder);
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSRestTypeImpl(myInnerType, source);
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform,
                                              @NotNull JSTypeSource newSource) {
    JSType inner = myInnerType.transformTypeHierarchy(childTransform);
    // Returns this when neither the inner type nor the source changed.
    return inner == myInnerType && newSource == getSource() ? this : new JSRestTypeImpl(inner, newSource);
  }

  @Override
  protected @Nullable JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    JSType inner = context.substituteNested(myInnerType);
    // A null substitution also keeps this instance.
    return inner == null || inner == myInnerType ? this : new JSRestTypeImpl(inner, getSource());
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    // The cast assumes the caller passes a JSRestTypeImpl.
    return myInnerType.isEquivalentTo(((JSRestTypeImpl)type).myInnerType, context, allowResolve);
  }

  @Override
  protected int hashCodeImpl() {
    // Matches equivalence, which also depends only on the inner type.
    return myInnerType.hashCode();
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    // Unwraps a rest type on the right, so ...A against ...B compares A with B; any other type is
    // compared with A directly.
    JSType other = elementType instanceof JSRestType ? ((JSRestType)elementType).getInnerType() : elementType;
    return myInnerType.isDirectlyAssignableType(other, processingContext);
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    myInnerType.accept(visitor);
  }
}
