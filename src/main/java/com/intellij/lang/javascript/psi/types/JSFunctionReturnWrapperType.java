/*
 * Abstract base for a deferred type that wraps an optional inner type, with subclasses deciding
 * how that inner type becomes a result (doSubstitute), how copies are made (createInstance) and
 * what text prefix is shown. The inner type goes through the nullable serializer, and the stream
 * constructor reads it back the same way. Copying, equivalence, hashing and visiting are all
 * driven by the inner type alone. Simple-format text shows prefix(inner), while other formats show
 * the substituted result, or any when substitution made no progress.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.ecmascript6.types.JSTypeHashCodeUtil;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationResultElement;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTask;
import com.intellij.lang.javascript.psi.types.evaluable.JSEvaluableOnlyType;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class JSFunctionReturnWrapperType extends JSTypeBaseImpl implements JSEvaluableOnlyType, JSCodeBasedType {
  /**
   * May be null, so subclasses must accept null in createInstance and doSubstitute, whose
   * parameters are marked nullable.
   */
  protected final @Nullable JSType myInnerType;

  public JSFunctionReturnWrapperType(@NotNull final JSTypeSource source, @NotNull final CharacterIterator inputStream) {
    super(source);
    // Must stay in step with serialize, which writes the inner type with this same nullable
    // serializer.
    myInnerType = JSTypeSerializer.NULLABLE_TYPE_SERIALIZER.read(source, inputStream);
  }

  public JSFunctionReturnWrapperType(@NotNull final JSTypeSource typeSource, @Nullable final JSType innerType) {
    super(typeSource);
    myInnerType = innerType;
  }

  @Override
  public void serialize(@NotNull final StringBuilder outputStream) {
    super.serialize(outputStream);
    JSTypeSerializer.NULLABLE_TYPE_SERIALIZER.write(myInnerType, outputStream);
  }

  protected abstract JSType createInstance(@NotNull JSTypeSource source, @Nullable JSType type);

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull final Function<? super JSType, ? extends JSType> childTransform,
                                              @NotNull final JSTypeSource newSource) {
    final JSType newInnerType = JSTypeUtils.transformTypeHierarchySafe(myInnerType, childTransform);
    // If the transform leaves the inner type identical, this object is returned as is, even when
    // newSource differs.
    if (newInnerType == myInnerType) return this;

    return createInstance(newSource, newInnerType);
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull final JSTypeSource source) {
    final JSTypeSource ownSource = getSource();
    // The same source object means nothing would change, so no copy is made.
    if (ownSource == source) return this;
    return createInstance(source, myInnerType);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull final JSType type, @Nullable final ProcessingContext context,
                                                boolean allowResolve) {
    final JSFunctionReturnWrapperType otherType = (JSFunctionReturnWrapperType)type;

    return areEquivalent(myInnerType, otherType.myInnerType, context, allowResolve);
  }

  protected static boolean areEquivalent(@Nullable JSType type1, @Nullable JSType type2, @Nullable ProcessingContext context, boolean allowResolve) {
    // Example: null and null give true; null and a type give false; a type and null are left to
    // type1.isEquivalentTo.
    if (type1 == null && type2 == null) {
      return true;
    }
    return type1 != null && type1.isEquivalentTo(type2, context, allowResolve);
  }

  @Override
  protected int hashCodeImpl() {
    // The hash depends only on the inner type, in line with equivalence, which compares only inner
    // types.
    return JSTypeHashCodeUtil.getHashCodeSafe(myInnerType);
  }

  protected abstract String getPrefix();

  @Override
  protected void buildTypeTextImpl(JSType.@NotNull TypeTextFormat format, @NotNull final JSTypeTextBuilder builder) {
    // Simple format prints the unevaluated form: with prefix P and inner text T it prints P(T),
    // and with a null inner type it prints P().
    if (format == JSType.TypeTextFormat.SIMPLE) {
      builder.append(
        getPrefix() + "(" +
        (myInnerType == null ? "" : myInnerType.getTypeText(format)) + ")"
      );
      return;
    }

    // When substitute returns this object, nothing was resolved and any is printed instead of the
    // wrapper.
    var evaluatedType = substitute();
    if (evaluatedType != this) {
      evaluatedType.buildTypeText(format, builder);
    }
    else {
      builder.append("any");
    }
  }

  @Override
  public void acceptChildren(@NotNull final JSRecursiveTypeVisitor visitor) {
    if (myInnerType != null) myInnerType.accept(visitor);
  }

  @Override
  protected @Nullable JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    // Hands the inner type and this type's own source to the subclass.
    return doSubstitute(myInnerType, getSource(), context);
  }

  protected abstract JSType doSubstitute(@Nullable JSType type, @NotNull JSTypeSource source, JSTypeSubstitutionContext context);

  @Override
  public @NotNull JSEvaluationTask evaluate(@NotNull JSEvaluateContext evaluateContext) {
    // Substitutes against the evaluation's target file and reports that result, even if unchanged,
    // as the evaluation's outcome.
    final JSType nestedType = substitute(evaluateContext.targetFile);
    return JSEvaluationResultElement.fromType(nestedType, evaluateContext);
  }
}
