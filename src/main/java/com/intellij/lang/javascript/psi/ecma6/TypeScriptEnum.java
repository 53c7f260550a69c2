/*
 * An enum modelled as a class, so its members are handled as fields.
 */
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.ecmal4.JSClass;

public interface TypeScriptEnum extends JSClass {
}
