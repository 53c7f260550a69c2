package com.intellij.lang.javascript.psi;

import com.intellij.util.Function;

/**
 * A transformation applied to each type of a hierarchy by {@link JSType#transformTypeHierarchy}.
 */
public interface JSRecursiveTypeTransformer extends Function<JSType, JSType> {
}
