/*
 * A class element that combines JSClass and JSElementBase and reports whether it has block scope.
 */
package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;

public interface ES6Class extends JSClass, JSElementBase {
  boolean hasBlockScope();
}
