package com.intellij.lang.javascript.index;

/**
 * The local evaluator of TypeScript files.
 */
public class TypeScriptLocalTypeEvaluator extends JSLocalTypeEvaluator {
}
