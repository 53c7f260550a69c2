/*
 * Models the type of a class expression: the superclass holds the stub-based expression type and
 * this class adds a JSTypeContext to it. The context travels with every copy, takes part in
 * equivalence and hashing, and is written after the superclass data when serializing. The stream
 * constructor reads it back in that same order.
 */
package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.ecmascript6.psi.JSClassExpression;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSerializer;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSClassExpressionType extends JSNamespaceProviderStubBasedExpressionType {

  /**
   * Compared by reference in equivalence checks, mixed into the hash code, and carried unchanged
   * into every copy except copyWithTypeContext.
   */
  @NotNull
  private final JSTypeContext myTypeContext;

  public JSClassExpressionType(@NotNull JSClassExpression clazz, @NotNull JSTypeContext context) {
    // The superclass constructor takes a stub-based element, so the class expression is cast to
    // StubBasedPsiElement here.
    super((StubBasedPsiElement)clazz);
    myTypeContext = context;
  }

  public JSClassExpressionType(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
    // The superclass constructor has already consumed its part of the stream, so this read must
    // come second, matching the order used in serialize.
    myTypeContext = JSTypeSerializer.readTypeContext(inputStream);
  }

  /**
   * Used by the copy methods to rewrap an existing expression type with a given context and
   * source.
   */
  private JSClassExpressionType(@NotNull JSStubBasedExpressionType expressionType,
                                @NotNull JSTypeContext typeContext,
                                @NotNull JSTypeSource typeSource) {
    super(expressionType, typeSource);
    myTypeContext = typeContext;
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    super.serialize(outputStream);
    // Written after the superclass output so the stream constructor can read the context last.
    JSTypeSerializer.writeTypeContext(myTypeContext, outputStream);
  }

  @Override
  protected @NotNull JSClassExpressionType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSClassExpressionType(getExpressionType(), myTypeContext, source);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type,
                                                @Nullable ProcessingContext context,
                                                boolean allowResolve) {
    // Contexts are compared by identity, so two contexts that are equal but distinct objects make
    // the types non-equivalent; the cast relies on the argument being a JSClassExpressionType.
    return myTypeContext == ((JSClassExpressionType)type).myTypeContext && super.isEquivalentToWithSameClass(type, context, allowResolve);
  }

  @Override
  protected int hashCodeImpl() {
    return Objects.hash(super.hashCodeImpl(), myTypeContext);
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform,
                                              @NotNull JSTypeSource newSource) {
    // Three outcomes: an unchanged expression type returns this and keeps the old source; a result
    // that is not a JSStubBasedExpressionType is returned as is, dropping this wrapper and its
    // context; anything else is rewrapped with the same context and the new source.
    JSType transformed = JSTypeUtils.transformTypeHierarchySafe(myExpressionType, childTransform);
    if (transformed == myExpressionType) return this;
    if (!(transformed instanceof JSStubBasedExpressionType)) return transformed;
    return new JSClassExpressionType((JSStubBasedExpressionType)transformed, getTypeContext(), newSource);
  }

  @Override
  public @Nullable JSClassExpression findAssociatedExpression() {
    // Narrows the superclass result by a cast; a null result passes through unchanged.
    return (JSClassExpression)super.findAssociatedExpression();
  }

  @Override
  public @NotNull JSTypeContext getTypeContext() {
    return myTypeContext;
  }

  @Override
  public @NotNull JSNamespace copyWithTypeContext(@NotNull JSTypeContext typeContext) {
    // Returning this for the identical context avoids building a new instance, and the current
    // source is kept either way.
    if (myTypeContext == typeContext) return this;
    return new JSClassExpressionType(myExpressionType, typeContext, getSource());
  }
}
