/*
 * Joins JSExportAssignment with JSStatement and adds a nullable JSNamedElement accessor.
 */
package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSStatement;

import org.jetbrains.annotations.Nullable;

public interface ES6ExportDefaultAssignment extends JSExportAssignment, JSStatement {
  @Nullable JSNamedElement getNamedElement();
}
