package com.intellij.lang.javascript;

/**
 * A dialect formatted with the code style settings of plain JavaScript rather than settings of its own.
 */
public interface JsDialectWithJavaScriptFormatterSettings {
}
