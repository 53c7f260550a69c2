package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSType;

import java.util.List;
import java.util.function.BiFunction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A tuple: element types by position, some optional, at most one rest or several variadic spreads.
 */
public interface JSTupleType extends JSNamespace {
  @NotNull List<JSType> getTypes();

  /**
   * Element names of a labeled tuple, empty when it has none.
   */
  @NotNull List<String> getNames();

  boolean isReadonly();

  boolean allowWidening();

  /**
   * The index of the first optional element, or -1.
   */
  int getFirstOptional();

  /**
   * The index from which elements may be absent: the first optional element or the rest element.
   */
  int getOptionalStart();

  /**
   * For [string, number?, ...boolean[]] the first optional element and the optional start are both
   * 1, and the max length is Integer.MAX_VALUE.
   */
  int getMinLength();

  /**
   * {@link Integer#MAX_VALUE} when the tuple has a rest element.
   */
  int getMaxLength();

  @Nullable JSType getTypeByIndex(int index);

  @Nullable String getNameByIndex(int index);

  boolean hasTypeByIndex(int index);

  /**
   * The tuple of the elements after the first {@code length} ones.
   */
  @Nullable JSType excludePrefix(int length);

  @NotNull JSType toArrayType(boolean allowResolve);

  /**
   * Maps each element with its index.
   */
  @NotNull JSTupleType transformTypes(@NotNull BiFunction<? super JSType, Long, JSType> converter, boolean makeStrict);
}
