/*
 * Wraps a type so that substituting it yields the widened type. createWidening wraps any type
 * except a literal that forbids widening. substituteImpl substitutes the wrapped type through the
 * context, turns null or undefined into any without strict null checks, and otherwise widens its
 * literal types. serialize writes only the wrapped type, which the iterator constructor reads back
 * with the same source. Equivalence, hashing and child visiting all go to the wrapped type.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.psi.PsiElement;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The type a mutable location gets from its initializer: the literal types in it are widened once it is substituted,
 * so {@code let x = "a"} has type string.
 */
public final class JSWidenType extends JSTypeBaseImpl implements JSWrapperType, JSEvaluableType, JSCodeBasedType {
  /**
   * The unwidened type, which is also returned as the original type.
   */
  private final @NotNull JSType myType;

  private JSWidenType(@NotNull JSType type, @NotNull JSTypeSource source) {
    super(source);
    myType = type;
  }

  public JSWidenType(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    myType = JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream);
  }

  @Contract("null, _ -> null; !null, _ -> !null")
  public static @Nullable JSType createWidening(@Nullable JSType type, @Nullable PsiElement context) {
    // Null in gives null out, as the contract states.
    if (type == null) return null;
    // Such literals stay bare; a unique symbol type, for example, is returned unwrapped.
    if (type instanceof JSLiteralType && !((JSLiteralType)type).allowWidening()) return type;
    // The wrapper takes its source from the wrapped type.
    return new JSWidenType(type, type.getSource());
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    JSTypeSerializer.TYPE_SERIALIZER.write(myType, outputStream);
  }

  @Override
  public @NotNull JSType getOriginalType() {
    return myType;
  }

  @Override
  protected @Nullable JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    JSType substituted = context.substituteNested(myType);
    // without strict null checks null and undefined widen to any: `let x = null` may hold anything later
    if (JSTypeUtils.isNullOrUndefinedType(substituted) && !JSTypeCastUtil.strictNullChecks(context, getSourceElement())) {
      return JSAnyType.get(getSource());
    }
    // When nested substitution gives null, the unsubstituted wrapped type is widened instead.
    return JSTypeUtils.widenLiteralTypes(substituted != null ? substituted : myType);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // shown widened, as a property `a: 1` of an object literal is a number; the simple text evaluates nothing
    (format == TypeTextFormat.SIMPLE ? myType : substitute()).buildTypeText(format, builder);
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSWidenType(myType, source);
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform,
                                              @NotNull JSTypeSource newSource) {
    JSType type = myType.transformTypeHierarchy(childTransform);
    // The same object is kept when the transform changed nothing and the source is unchanged.
    return type == myType && newSource == getSource() ? this : new JSWidenType(type, newSource);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    return myType.isEquivalentTo(((JSWidenType)type).myType, context, allowResolve);
  }

  @Override
  protected int hashCodeImpl() {
    return myType.hashCode();
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    myType.accept(visitor);
  }
}
