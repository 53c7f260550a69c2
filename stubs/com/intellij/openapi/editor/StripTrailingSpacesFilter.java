// Stand-in for the host platform: says which lines of a document may lose their trailing spaces.
package com.intellij.openapi.editor;

public interface StripTrailingSpacesFilter {
  boolean isStripSpacesAllowedForLine(int line);
}
