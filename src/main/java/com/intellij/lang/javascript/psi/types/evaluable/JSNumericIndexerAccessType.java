/*
 * Stands for access to a numeric index on a qualifier type, kept only until it is evaluated into a
 * general indexed access type. It holds an int index and the qualifier type; serialize writes them
 * in that order and the stream constructor reads them back in the same order. Hierarchy transforms
 * and visitors reach only the qualifier, since the index is a plain number. Equivalence and
 * hashing combine the index, the source element and the qualifier.
 */
package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationResultElement;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTask;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory;
import com.intellij.lang.javascript.psi.types.JSNumberLiteralTypeImpl;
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
 * Indexed access by number name.
 * Converts into {@link JSCompositeTypeFactory#createIndexedAccessType(JSType, JSType, JSTypeSource)
 * JSCompositeTypeFactory.createIndexedAccessType(qualifierType, typeof JSNumberLiteralTypeImpl literal, source)}.
 */
public final class JSNumericIndexerAccessType extends JSEvaluableOnlyTypeBase implements JSEvaluableOnlyType {
  /**
   * Used both as the numeric value of the literal index type and, through String.valueOf, as its
   * text.
   */
  private final int myIndex;
  @NotNull private final JSType myQualifierType;

  public JSNumericIndexerAccessType(int index, @NotNull JSType qualifierType, @NotNull JSTypeSource source) {
    super(source);
    myIndex = index;
    myQualifierType = qualifierType;
  }

  public JSNumericIndexerAccessType(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    // The int is read before the qualifier, mirroring the order serialize writes them.
    myIndex = JSTypeSerializer.readInt(inputStream);
    myQualifierType = JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    super.serialize(outputStream);
    JSTypeSerializer.writeInt(myIndex, outputStream);
    JSTypeSerializer.TYPE_SERIALIZER.write(myQualifierType, outputStream);
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    myQualifierType.accept(visitor);
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform,
                                              @NotNull JSTypeSource newSource) {
    // Only the qualifier is transformed; the index is copied as is.
    JSType newQualifierType = JSTypeUtils.transformTypeHierarchySafe(myQualifierType, childTransform);

    // Compares by identity: if the transform returns the same qualifier object, this instance is
    // returned and newSource is not applied.
    return
      myQualifierType == newQualifierType
      ? this
      : new JSNumericIndexerAccessType(myIndex, newQualifierType, newSource);
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSNumericIndexerAccessType(myIndex, myQualifierType, source);
  }

  public int getIndex() { return myIndex; }

  public @NotNull JSType getQualifierType() { return myQualifierType; }

  @Override
  protected int hashCodeImpl() {
    // Hashes the same three values that the equivalence check compares.
    return Objects.hash(myIndex, getSourceElement(), myQualifierType);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    JSNumericIndexerAccessType otherIndexedType = (JSNumericIndexerAccessType)type;

    // The index and source element must match exactly, while the qualifiers are compared with the
    // given context and resolve flag.
    return
      myIndex == otherIndexedType.myIndex &&
      Objects.equals(getSourceElement(), otherIndexedType.getSourceElement()) &&
      myQualifierType.isEquivalentTo(otherIndexedType.myQualifierType, context, allowResolve);
  }

  @Override
  public @NotNull JSEvaluationTask evaluate(@NotNull JSEvaluateContext evaluateContext) {
    // For index 2 this builds a number literal type with value 2, text "2" and the flag false.
    JSNumberLiteralTypeImpl indexType = new JSNumberLiteralTypeImpl(getIndex(), false, getSource(), String.valueOf(getIndex()));
    // With qualifier T and index 2, the result is the indexed access type written T[2]; resolving
    // it is left to that type.
    JSType resultType = JSCompositeTypeFactory.createIndexedAccessType(getQualifierType(), indexType, getSource());
    // Evaluation yields exactly one result, the indexed access type.
    return JSEvaluationResultElement.fromType(resultType, evaluateContext);
  }
}
