package com.intellij.lang.javascript.highlighting;

/**
 * How a framework wants a resolved element highlighted at a place.
 */
public class JSHighlightDescriptor {
}
