package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;

import org.jetbrains.annotations.Nullable;

/**
 * An export of a single value: export default or export assignment.
 */
public interface JSExportAssignment extends JSElement {
  @Nullable JSExpression getExpression();

  @Nullable String getInitializerReference();

  /**
   * The exported element; ES6ExportDefaultAssignmentImpl returns the expression, else the named
   * declaration.
   */
  @Nullable JSElement getStubSafeElement();
}
