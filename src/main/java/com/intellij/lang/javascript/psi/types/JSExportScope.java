package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSElement;

/**
 * An element whose exported declarations form a scope of their own, like a module; what it exports is found among
 * its children.
 */
public interface JSExportScope extends JSElement {
}
