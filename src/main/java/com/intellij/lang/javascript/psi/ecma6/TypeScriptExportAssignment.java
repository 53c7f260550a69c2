/*
 * An export assignment statement that can also give its initializer reference as a string, which
 * may be null.
 */
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.ecmascript6.psi.JSExportAssignment;
import com.intellij.lang.javascript.psi.JSStatement;

import org.jetbrains.annotations.Nullable;

public interface TypeScriptExportAssignment extends JSStatement, JSExportAssignment {
  @Nullable String getInitializerReference();
}
