/*
 * Holds two candidate types and defers choosing between them. Substitution asks
 * TypeScriptTypeRelations for the best choice of left and right relative to the type's source
 * element, and falls back to this instance when there is no source element. Assignability and
 * non-simple type text both go through that substitution, printing "any" when it yields this,
 * while evaluation skips the choice and returns both candidates as separate results. Left and
 * right are kept in order throughout: they are serialized, visited, hashed and compared
 * positionally.
 */
package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationResultElement;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTask;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTasks;
import com.intellij.lang.javascript.psi.types.JSRecursiveTypeVisitor;
import com.intellij.lang.javascript.psi.types.JSTypeBaseImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSerializer;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutionContextImpl;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.psi.PsiElement;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSBestChoiceTypeImpl
  extends JSTypeBaseImpl
  implements JSEvaluableOnlyType {
  /**
   * Order matters: swapping left and right gives a type that is not equivalent and generally
   * hashes differently.
   */
  @NotNull private final JSType myLeft;
  @NotNull private final JSType myRight;

  public JSBestChoiceTypeImpl(@NotNull JSType left, @NotNull JSType right, @NotNull JSTypeSource source) {
    super(source);

    myLeft = left;
    myRight = right;
  }

  /**
   * Reads left then right, the same order serialize writes them; changing one order without the
   * other would mix up the operands.
   */
  public JSBestChoiceTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);

    myLeft = JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream);
    myRight = JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    JSTypeSerializer.TYPE_SERIALIZER.write(myLeft, outputStream);
    JSTypeSerializer.TYPE_SERIALIZER.write(myRight, outputStream);
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    myLeft.accept(visitor);
    myRight.accept(visitor);
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    // Builds the substitution context from the given processing context, so the choice is made
    // with the same context as the assignability check.
    final var substitutionContext = new JSTypeSubstitutionContextImpl(processingContext);
    final JSType substitute = substitute(substitutionContext);
    // A null substitute counts as assignable from anything. If substitution returns this
    // unchanged, no best choice could be made, and the type stands for any, as its text shows.
    if (substitute == null) return true;
    if (substitute == this) return true;
    return substitute.isDirectlyAssignableType(elementType, processingContext);
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childCopy, @NotNull JSTypeSource newSource) {
    JSType newLeft = myLeft.transformTypeHierarchy(childCopy);
    JSType newRight = myRight.transformTypeHierarchy(childCopy);
    // A new instance is built only when either side changed by identity; otherwise this is
    // returned, keeping identity for an unchanged hierarchy.
    return newLeft != myLeft || newRight != myRight ? new JSBestChoiceTypeImpl(newLeft, newRight, newSource) : this;
  }

  @Override
  protected void buildTypeTextImpl(@NotNull JSType.TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // SIMPLE format prints the raw form "#bct(left,right)"; other formats print the resolved choice.
    if (format == JSType.TypeTextFormat.SIMPLE) {
      builder.append("#bct(");
      myLeft.buildTypeText(format, builder);
      builder.append(",");
      myRight.buildTypeText(format, builder);
      builder.append(")");
    } else {
      // A result identical to this, as substituteImpl gives when there is no source element, is
      // printed as any.
      final JSType substitute = substitute();
      if (substitute == this) {
        builder.append("any");
      } else {
        substitute.buildTypeText(format, builder);
      }
    }
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSBestChoiceTypeImpl(myLeft, myRight, source);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    return myLeft.isEquivalentTo(((JSBestChoiceTypeImpl)type).myLeft, context, allowResolve) &&
           myRight.isEquivalentTo(((JSBestChoiceTypeImpl)type).myRight, context, allowResolve);
  }

  @Override
  protected @Nullable JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    final PsiElement element = getSourceElement();
    // The source element is passed as the place where the choice is made; with no element the pair
    // stays unresolved and this is returned.
    return element != null ? TypeScriptTypeRelations.getBestChoiceType(myLeft, myRight, element) : this;
  }

  @Override
  protected int hashCodeImpl() {
    return Objects.hash(myLeft, myRight);
  }

  @Override
  public @NotNull JSEvaluationTask evaluate(@NotNull JSEvaluateContext evaluateContext) {
    // Each side becomes its own result element under the same evaluate context, without picking
    // one.
    final JSEvaluationResultElement left = JSEvaluationResultElement.fromType(myLeft, evaluateContext);
    final JSEvaluationResultElement right = JSEvaluationResultElement.fromType(myRight, evaluateContext);
    // The list keeps left before right.
    final JSEvaluationTask result = JSEvaluationTasks.fromList(List.of(left, right));
    return result;
  }
}
