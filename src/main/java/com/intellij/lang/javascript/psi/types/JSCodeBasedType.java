package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

/**
 * A type that stands for the type of some code, known once that code is evaluated.
 */
public interface JSCodeBasedType extends JSType {
}
