package com.intellij.lang.ecmascript6.resolve;

import com.intellij.lang.javascript.psi.resolve.processors.JSResolveProcessor;

/**
 * A processor of the elements a module exports, as {@link JSModuleExportsProvider}s hand them on.
 */
public interface JSModuleElementsProcessor extends JSResolveProcessor {
}
