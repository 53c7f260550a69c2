package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

/**
 * A built-in type that names no declaration: any, unknown, null, undefined, void, never.
 */
public interface JSUtilType extends JSType {
}
