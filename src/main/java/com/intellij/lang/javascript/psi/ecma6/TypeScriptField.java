/*
 * A TypeScript field that adds nothing to the general field type.
 */
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSField;

public interface TypeScriptField extends JSField {
}
