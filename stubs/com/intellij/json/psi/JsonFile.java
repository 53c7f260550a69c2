// Stand-in for the host platform's JSON plug-in: a JSON file.
package com.intellij.json.psi;

import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.Nullable;

public interface JsonFile extends JsonElement, PsiFile {
  /** The first value of the file (a well-formed file has one). */
  @Nullable JsonValue getTopLevelValue();
}
