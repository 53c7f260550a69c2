/*
 * A parameter of a JSDoc function type, with an optional declared type and flags for this and new
 * parameters.
 */
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSParameterItem;
import com.intellij.util.ArrayFactory;

import org.jetbrains.annotations.Nullable;

public interface JSDocFunctionTypeParameter extends JSElement, JSParameterItem {
  JSDocFunctionTypeParameter[] EMPTY_ARRAY = new JSDocFunctionTypeParameter[0];
  /**
   * A count of zero returns the shared empty array; any other count allocates a new array.
   */
  ArrayFactory<JSDocFunctionTypeParameter> ARRAY_FACTORY = count -> count == 0 ? EMPTY_ARRAY : new JSDocFunctionTypeParameter[count];

  @Nullable TypeScriptType getParameterType();

  boolean isThis();

  boolean isNew();
}
