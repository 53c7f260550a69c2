package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

/**
 * A type whose value is computed from other types when it is substituted.
 */
public interface JSEvaluableType extends JSType {
}
