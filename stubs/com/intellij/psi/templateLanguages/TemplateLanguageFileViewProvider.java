// Stand-in for the host platform: the view of a template file, which holds a tree of its data language too.
package com.intellij.psi.templateLanguages;

import com.intellij.lang.Language;
import com.intellij.psi.FileViewProvider;
import org.jetbrains.annotations.NotNull;

public interface TemplateLanguageFileViewProvider extends FileViewProvider {
  @NotNull Language getTemplateDataLanguage();
}
