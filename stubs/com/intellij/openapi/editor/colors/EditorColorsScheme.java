// Stand-in for the host platform: the colour scheme an editor highlighter paints with. This host paints nothing.
package com.intellij.openapi.editor.colors;

public interface EditorColorsScheme {
}
