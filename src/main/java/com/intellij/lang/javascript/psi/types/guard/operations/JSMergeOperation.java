/*
 * Combines several type operations into one whose result is the union of the types they produce.
 * Applying it collects a type from each operation, folds evolving-array types and runs subtype
 * reduction. The factory first simplifies its input by merging pairs that share an underlying
 * operation or form a condition and its inverse, repeating while the count shrinks. Where possible
 * it returns a single operation or the fallback. Decoration inference folds each operation's set
 * pairwise, keeping shared decorations and otherwise weakening definite null or undefined markers
 * to their possible forms.
 */
package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSDecoratedType.TypeDecoration;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.util.containers.ContainerUtil;

import it.unimi.dsi.fastutil.ints.IntArraySet;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSMergeOperation extends JSCompositeOperation {
  private final @NotNull Collection<JSTypeOperation> myOperations;

  public static @NotNull JSTypeOperation create(@NotNull Collection<JSTypeOperation> operations, JSTypeOperation whenEmpty) {
    // With no operations the caller's fallback is returned, and a single operation is returned as
    // is, without a wrapper.
    if (operations.isEmpty()) return whenEmpty;
    int size = operations.size();
    if (size == 1) return operations.iterator().next();
    // try to simplify
    LinkedHashSet<JSTypeOperation> result = new LinkedHashSet<>();
    ArrayList<JSTypeOperation> ops = new ArrayList<>(operations);
    IntSet idxSet = new IntArraySet();
    // Greedy pairing: each unconsumed operation is merged with the first later unconsumed one that
    // tryMergeOperations accepts, and both indices are marked consumed. The LinkedHashSet keeps
    // input order and drops equal results.
    for (int i = 0; i < ops.size(); i++) {
      JSTypeOperation left = ops.get(i);
      if (idxSet.contains(i)) continue;
      for (int j = i + 1; j < ops.size(); j++) {
        JSTypeOperation right = ops.get(j);
        if (idxSet.contains(j)) continue;
        JSTypeOperation merged = tryMergeOperations(left, right);
        if (merged != null) {
          idxSet.add(i);
          idxSet.add(j);
          result.add(merged);
          break;
        }
      }
      // No partner was found, so the operation is kept alone.
      if (!idxSet.contains(i)) {
        idxSet.add(i);
        result.add(left);
      }
    }
    if (result.size() == 1)
      return result.iterator().next();
    if (result.isEmpty())
      return whenEmpty;
    // A merged result may merge again with another one, so the pass repeats; each round is
    // strictly smaller, so this recursion ends.
    if (result.size() < operations.size())
      return create(result, whenEmpty);
    return new JSMergeOperation(result);
  }

  /**
   * Returns null when the pair cannot be combined.
   */
  private static @Nullable JSTypeOperation tryMergeOperations(@NotNull JSTypeOperation first, @NotNull JSTypeOperation second) {
    Set<TypeDecoration> left = Collections.emptySet();
    boolean hasDecorated = false;
    if (first instanceof JSDecoratorsOperation) {
      JSDecoratorsOperation decorated = (JSDecoratorsOperation)first;
      // Strips one level of decorators from each side, so D{x}(A) and A compare by their shared A.
      first = decorated.getPrev();
      left = decorated.getDecorators();
      hasDecorated = true;
    }
    Set<TypeDecoration> right = Collections.emptySet();
    if (second instanceof JSDecoratorsOperation) {
      JSDecoratorsOperation decorated2 = (JSDecoratorsOperation)second;
      second = decorated2.getPrev();
      right = decorated2.getDecorators();
      hasDecorated = true;
    }
    // Reference comparison: only the very same underlying operation merges. Undecorated, it is
    // simply returned.
    if (first == second) {
      if (!hasDecorated)
        return first;
      // Only decorations present on both sides survive; a side without any cancels them all.
      // Example: {x,y} with {y} keeps {y}, while {x} with A keeps none. The empty check is needed
      // because EnumSet.copyOf rejects an empty non-EnumSet collection.
      Collection<TypeDecoration> decorators = !right.isEmpty() && !left.isEmpty() ?
                                              ContainerUtil.intersection(left, right) : Collections.emptySet();
      EnumSet<TypeDecoration> resultDecorators =
        decorators.isEmpty() ? EnumSet.noneOf(TypeDecoration.class) : EnumSet.copyOf(decorators);
      return JSDecoratorsOperation.create(first, resultDecorators);
    }
    if (first instanceof JSConditionalTypeOperation &&
        ((JSConditionalTypeOperation)first).isInverse(second)) {
      // A conditional and an operation it reports as its inverse are replaced by what
      // mergeCondition returns.
      return ((JSConditionalTypeOperation)first).mergeCondition();
    }
    return null;
  }

  private JSMergeOperation(@NotNull Collection<JSTypeOperation> operations) {
    myOperations = operations;
  }

  @Override
  public @NotNull Collection<JSTypeOperation> getOperations() {
    return myOperations;
  }

  @Override
  protected @NotNull JSType applyWithoutCache(@NotNull JSApplyTypeOperationContext context, @NotNull JSType type) {
    List<JSType> types = getTypeFromOperations(context, myOperations, type);
    // A single type skips subtype reduction but still goes through evolving-array handling when
    // the context asks for auto array types.
    if (types.size() == 1)
      return context.isAutoArrayType() ?
             JSUnionOperation.processEvolvingArrays(context, types) : types.get(0);
    return TypeScriptTypeRelations.subtypeReduction(
      JSUnionOperation.processEvolvingArrays(context, types),
      context.getContextElement());
  }

  @Override
  protected @NotNull Set<TypeDecoration> inferTypeDecoratorsImpl(@NotNull JSInferDecoratorsContext context) {
    // The first operation's set seeds the fold, and each later set is merged into it in iteration
    // order.
    Set<TypeDecoration> decorators = Collections.emptySet();
    boolean isFirst = true;
    for (JSTypeOperation operation : getOperations()) {
      Set<TypeDecoration> newDecorators = operation.inferTypeDecorators(context);
      if (isFirst) {
        decorators = newDecorators;
        isFirst = false;
        continue;
      }
      decorators = mergeDecorators(decorators, newDecorators);
    }
    return decorators;
  }

  private static @NotNull Set<TypeDecoration> mergeDecorators(@NotNull Set<TypeDecoration> old,
                                                              @NotNull Set<TypeDecoration> newDecorators) {
    if (old.isEmpty() && newDecorators.isEmpty()) return Collections.emptySet();
    Set<TypeDecoration> result = EnumSet.noneOf(TypeDecoration.class);
    // Possibly-null-or-undefined on either side absorbs everything else.
    if (old.contains(TypeDecoration.INFERRED_POSSIBLY_NULL_OR_UNDEFINED) ||
        newDecorators.contains(TypeDecoration.INFERRED_POSSIBLY_NULL_OR_UNDEFINED))
      return EnumSet.of(TypeDecoration.INFERRED_POSSIBLY_NULL_OR_UNDEFINED);
    for (TypeDecoration decoration : old) {
      if (newDecorators.contains(decoration))
        result.add(decoration);
    }
    // Decorations common to both sides win when there are any.
    if (!result.isEmpty()) return result;
    // When old is empty, notEmpty is the new set and toCompare the empty old one; otherwise
    // notEmpty is old and toCompare is the new set.
    Set<TypeDecoration> notEmpty = old.isEmpty() ? newDecorators : old;
    Set<TypeDecoration> toCompare = old.isEmpty() ? old : newDecorators;
    // Definite markers become possible ones, because only one side guaranteed them. Example:
    // {INFERRED_NULL} with {INFERRED_UNDEFINED} gives POSSIBLY_NULL and POSSIBLY_UNDEFINED, hence
    // POSSIBLY_NULL_OR_UNDEFINED, while {INFERRED_NULL} with {} gives POSSIBLY_NULL.
    notEmpty = reMapToPossibly(notEmpty);
    toCompare = reMapToPossibly(toCompare);
    if (notEmpty.contains(TypeDecoration.INFERRED_POSSIBLY_NULL_OR_UNDEFINED) ||
        toCompare.contains(TypeDecoration.INFERRED_POSSIBLY_NULL_OR_UNDEFINED)) {
      return EnumSet.of(TypeDecoration.INFERRED_POSSIBLY_NULL_OR_UNDEFINED);
    }
    else if (notEmpty.contains(TypeDecoration.INFERRED_POSSIBLY_NULL)) {
      return (toCompare.contains(TypeDecoration.INFERRED_POSSIBLY_UNDEFINED)) ?
             EnumSet.of(TypeDecoration.INFERRED_POSSIBLY_NULL_OR_UNDEFINED) :
             EnumSet.of(TypeDecoration.INFERRED_POSSIBLY_NULL);
    }
    else if (notEmpty.contains(TypeDecoration.INFERRED_POSSIBLY_UNDEFINED)) {
      return toCompare.contains(TypeDecoration.INFERRED_POSSIBLY_NULL) ?
             EnumSet.of(TypeDecoration.INFERRED_POSSIBLY_NULL_OR_UNDEFINED) :
             EnumSet.of(TypeDecoration.INFERRED_POSSIBLY_UNDEFINED);
    }
    // Neither side carries a null or undefined marker, so the empty set is returned.
    return result;
  }

  private static @NotNull EnumSet<TypeDecoration> reMapToPossibly(Set<TypeDecoration> notEmpty) {
    List<TypeDecoration> result = ContainerUtil.mapNotNull(notEmpty, JSMergeOperation::simpleReMapToPossibly);
    // The empty check avoids EnumSet.copyOf, which rejects an empty list.
    return result.isEmpty() ? EnumSet.noneOf(TypeDecoration.class) : EnumSet.copyOf(result);
  }

  private static @Nullable TypeDecoration simpleReMapToPossibly(@NotNull TypeDecoration el) {
    if (el == TypeDecoration.INFERRED_NULL) return TypeDecoration.INFERRED_POSSIBLY_NULL;
    if (el == TypeDecoration.INFERRED_UNDEFINED) return TypeDecoration.INFERRED_POSSIBLY_UNDEFINED;
    if (el == TypeDecoration.INFERRED_NULL_OR_UNDEFINED) return TypeDecoration.INFERRED_POSSIBLY_NULL_OR_UNDEFINED;
    // Possible markers map to themselves, and any other decoration maps to null, which mapNotNull
    // drops.
    return el == TypeDecoration.INFERRED_POSSIBLY_NULL ||
           el == TypeDecoration.INFERRED_POSSIBLY_UNDEFINED ||
           el == TypeDecoration.INFERRED_POSSIBLY_NULL_OR_UNDEFINED ? el : null;
  }
}
