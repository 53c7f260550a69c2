/*
 * Combines several type operations into one whose result is the union of the types the members
 * yield for the same input type. The static create factories collapse trivial cases (no
 * operations, one operation, identical or empty sides) and, when a side is already a union, pass
 * both sides through addFlat into an ordered set before building an instance. When applied, the
 * member results gathered by getTypeFromOperations are either merged as evolving arrays, when
 * enabled and the context uses auto array types, or unioned. Type decorators are inferred as the
 * intersection of the members' decorators.
 */
package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSArrayType;
import com.intellij.lang.javascript.psi.types.JSDecoratedType;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class JSUnionOperation extends JSCompositeOperation {
  /**
   * Stored exactly as passed in, not copied; it always holds at least two operations, because
   * create returns early for zero or one.
   */
  private final @NotNull Collection<JSTypeOperation> myOperations;
  private final boolean myProcessEvolvingArrays;

  /**
   Create operation from the collection of operations. 
    It could be more than one operation, which in that case will be joined as the union operation.
    It could also be zero operations, which in that case {@code whenEmpty} is returned.
   */
  public static @NotNull JSTypeOperation create(@NotNull Collection<JSTypeOperation> operations,
                                                @NotNull JSTypeOperation whenEmpty,
                                                boolean processEvolvingArrays) {
    if (operations.isEmpty()) {
      return whenEmpty;
    }
    if (operations.size() == 1) {
      return operations.iterator().next();
    }
    return new JSUnionOperation(operations, processEvolvingArrays);
  }

  public static @NotNull JSTypeOperation create(@NotNull JSTypeOperation left, @NotNull JSTypeOperation right, boolean processEvolvingArrays) {
    // This is an identity check, so equal but distinct instances still go on to the union path.
    if (left == right) return left;
    if (left == JSEmptyOperation.NO_OPERATION) return right;
    if (right == JSEmptyOperation.NO_OPERATION) return left;
    Collection<JSTypeOperation> resultTypes;
    // When either side is a union, both sides go through addFlat into a LinkedHashSet, which drops
    // duplicates and keeps first-seen order.
    if (left instanceof JSUnionOperation || right instanceof JSUnionOperation) {
      resultTypes = new LinkedHashSet<>();
      addFlat(resultTypes, left, JSUnionOperation.class);
      addFlat(resultTypes, right, JSUnionOperation.class);
    }
    else {
      // Neither side is a union and the two differ by identity, so a fixed two-element list is
      // enough.
      resultTypes = List.of(left, right);
    }
    // If deduplication leaves a single operation, create returns it directly instead of wrapping
    // it in a union.
    return create(resultTypes, JSDeclaredTypeOperation.DECLARED_TYPE, processEvolvingArrays);
  }

  /**
   * Reached only through create, which guarantees at least two operations.
   */
  private JSUnionOperation(@NotNull Collection<JSTypeOperation> operations, boolean processEvolvingArrays) {
    myOperations = operations;
    myProcessEvolvingArrays = processEvolvingArrays;
  }

  @Override
  protected @NotNull JSType applyWithoutCache(@NotNull JSApplyTypeOperationContext context, @NotNull JSType type) {
    List<JSType> types = getTypeFromOperations(context, myOperations, type);
    // Needs both the flag given at creation and an auto-array context; the static helper checks
    // the context again because it is public.
    if (myProcessEvolvingArrays && context.isAutoArrayType()) {
      return processEvolvingArrays(context, types);
    }
    // A single result is returned as is rather than wrapped in a one-member union.
    return types.size() == 1 ? types.get(0) : JSTypeGuardUtil.getUnionType(types, context.getDefaultTypeSource());
  }

  @Override
  public @NotNull Collection<JSTypeOperation> getOperations() {
    return myOperations;
  }

  public static @NotNull JSType processEvolvingArrays(@NotNull JSApplyTypeOperationContext context, @NotNull List<JSType> types) {
    if (context.isAutoArrayType()) {
      // allEvolving starts true, so an empty list counts as all evolving and goes to
      // mergeEvolvingArrays. For example, two evolving arrays are merged, one evolving plus a
      // string finalizes the array first, and no evolving types unions the list unchanged.
      boolean allEvolving = true;
      boolean hasEvolving = false;
      for (final JSType type : types) {
        boolean isEvolving = context.isEvolvingArrayType(type);
        allEvolving &= isEvolving;
        hasEvolving |= isEvolving;
      }
      if (allEvolving) {
        return mergeEvolvingArrays(context, types, context.getDefaultTypeSource());
      }
      else if (hasEvolving) {
        // Every type in the mixed list passes through finalizeEvolvingArrayType before the union,
        // so no evolving array enters it as is.
        types = ContainerUtil.map(types, t -> context.finalizeEvolvingArrayType(t));
      }
    }

    return JSTypeGuardUtil.getUnionType(types, context.getDefaultTypeSource());
  }

  private static JSType mergeEvolvingArrays(@NotNull JSApplyTypeOperationContext context,
                                            @NotNull Collection<JSType> types,
                                            @NotNull JSTypeSource source) {
    // Members that are not JSArrayType map to null and are dropped; the element types left are
    // unioned and wrapped back into a single evolving array type.
    List<JSType> nestedTypes = ContainerUtil.mapNotNull(types, t -> (t instanceof JSArrayType ? ((JSArrayType)t).getType() : null));
    final JSType unionType = JSTypeGuardUtil.getUnionType(nestedTypes, source);
    return context.getEvolvingArrayType(unionType);
  }

  @Override
  protected @NotNull Set<JSDecoratedType.TypeDecoration> inferTypeDecoratorsImpl(@NotNull JSInferDecoratorsContext context) {
    // null means no operation has been seen yet, which differs from an intersection that became
    // empty.
    EnumSet<JSDecoratedType.TypeDecoration> decorators = null;
    for (JSTypeOperation operation : getOperations()) {
      Set<JSDecoratedType.TypeDecoration> next = operation.inferTypeDecorators(context);
      // An operation with no decorators makes the intersection empty, so the loop stops early.
      if (next.isEmpty()) {
        return Collections.emptySet();
      }
      // Results that are not EnumSets are copied into one, so the intersection always works on
      // EnumSets.
      final EnumSet<JSDecoratedType.TypeDecoration> toAdd =
        next instanceof EnumSet<JSDecoratedType.TypeDecoration> ? (EnumSet<JSDecoratedType.TypeDecoration>)next
                                                                : EnumSet.copyOf(next);
      if (decorators == null) {
        decorators = toAdd;
      }
      else {
        decorators = ContainerUtil.intersection(decorators, toAdd);
      }
      if (decorators.isEmpty()) {
        return Collections.emptySet();
      }
    }
    // decorators stays null only when there are no operations to iterate.
    return decorators == null ? Collections.emptySet() : decorators;
  }
}
