/*
 * Handler factory for plain JavaScript that inherits all of its behaviour from
 * JSDialectSpecificHandlersFactory unchanged.
 */
package com.intellij.lang.javascript;

import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;

public class JavaScriptSpecificHandlersFactory extends JSDialectSpecificHandlersFactory {
}
