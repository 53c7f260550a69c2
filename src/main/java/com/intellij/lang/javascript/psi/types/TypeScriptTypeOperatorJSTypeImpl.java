/*
 * Holds an operator keyword together with its operand type and carries both through serialization,
 * substitution, printing and copying. The stream form is the operator string followed by the
 * operand, so the writing method and the reading constructor must keep that order. On substitution
 * the keyof operator is handed to JSKeyofType, while any other operator reduces to its substituted
 * operand. Equivalence and hashing both use the operator text and the operand, so two types with
 * different operators never count as equal.
 */
package com.intellij.lang.javascript.psi.types;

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
 * A type operator applied to a type: {@code keyof T} gives the keys of T, {@code readonly} and {@code unique} give the
 * type itself.
 */
public final class TypeScriptTypeOperatorJSTypeImpl extends JSTypeBaseImpl implements JSEvaluableType {
  private final @NotNull String myOperator;
  private final @NotNull JSType myType;

  public TypeScriptTypeOperatorJSTypeImpl(@NotNull String operator, @NotNull JSType type, @NotNull JSTypeSource source) {
    super(source);
    myOperator = operator;
    myType = type;
  }

  TypeScriptTypeOperatorJSTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    // Reads in the order serialize writes: the operator string first, then the operand type.
    myOperator = JSTypeSerializer.readString(inputStream);
    myType = JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    JSTypeSerializer.writeString(myOperator, outputStream);
    JSTypeSerializer.TYPE_SERIALIZER.write(myType, outputStream);
  }

  public @NotNull String getOperator() {
    return myOperator;
  }

  public @NotNull JSType getType() {
    return myType;
  }

  @Override
  protected @Nullable JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    // Only the exact text keyof is rebuilt as a key type before substitution; for readonly
    // string[] the result is the substituted string[] with the operator dropped.
    if ("keyof".equals(myOperator)) return new JSKeyofType(myType, getSource()).substitute(context);
    return context.substituteNested(myType);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // Prints the operator, one space and the operand, so keyof applied to Foo reads as keyof Foo.
    builder.append(myOperator).append(" ");
    myType.buildTypeText(format, builder);
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new TypeScriptTypeOperatorJSTypeImpl(myOperator, myType, source);
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform,
                                              @NotNull JSTypeSource newSource) {
    JSType type = myType.transformTypeHierarchy(childTransform);
    // Returns this instance when the operand is unchanged and the source is the same object, so a
    // transform that changes nothing allocates nothing.
    return type == myType && newSource == getSource() ? this : new TypeScriptTypeOperatorJSTypeImpl(myOperator, type, newSource);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    TypeScriptTypeOperatorJSTypeImpl other = (TypeScriptTypeOperatorJSTypeImpl)type;
    return myOperator.equals(other.myOperator) && myType.isEquivalentTo(other.myType, context, allowResolve);
  }

  @Override
  protected int hashCodeImpl() {
    return Objects.hash(myOperator, myType);
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    myType.accept(visitor);
  }
}
