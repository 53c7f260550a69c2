/*
 * Marker type joining ES6Class with JSClassExpression; it adds no members.
 */
package com.intellij.lang.ecmascript6.psi;

public interface ES6ClassExpression extends ES6Class, JSClassExpression {
}
