package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSUtilType;

/**
 * This interface represents the 'never' type in TS as a PSI type.
 */
public interface TypeScriptNeverType extends JSType, JSUtilType { }
