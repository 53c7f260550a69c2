/*
 * A call-like expression that can also provide implicit elements for the index.
 */
package com.intellij.lang.javascript.psi;

public interface JSCallExpression extends JSCallLikeExpression, JSImplicitElementProvider {
}
