package com.intellij.lang.javascript.psi;

/**
 * An element bound to a name in its scope, as declarations are.
 */
public interface JSBoundNameOwner extends JSElement {
}
