package com.intellij.lang.javascript.formatter;

import com.intellij.formatting.ASTBlock;

/**
 * A block of code in another language injected into JavaScript and formatted together with the JavaScript around
 * it, so the JavaScript spacing rules apply at its edges.
 */
public interface FormattableInjectedBlockInJS extends ASTBlock {
}
