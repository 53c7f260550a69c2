// Stand-in for the host platform's JSON plug-in: the PSI of a JSON file.
package com.intellij.json.psi.impl;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.json.JsonLanguage;
import com.intellij.json.psi.JsonFile;
import com.intellij.json.psi.JsonValue;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JsonFileImpl extends PsiFileBase implements JsonFile {
  public JsonFileImpl(@NotNull FileViewProvider viewProvider) {
    super(viewProvider, viewProvider.getBaseLanguage().isKindOf(JsonLanguage.INSTANCE) ? viewProvider.getBaseLanguage() : JsonLanguage.INSTANCE);
  }

  @Override
  public @Nullable JsonValue getTopLevelValue() {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JsonValue) return (JsonValue)child;
    }
    return null;
  }
}
