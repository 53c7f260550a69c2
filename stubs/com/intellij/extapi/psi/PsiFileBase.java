// Stand-in for the host platform: a PSI file of a language whose root type is its parser definition's file type.
package com.intellij.extapi.psi;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.tree.IFileElementType;
import org.jetbrains.annotations.NotNull;

public abstract class PsiFileBase extends PsiFileImpl {
  private final Language myLanguage;

  protected PsiFileBase(@NotNull FileViewProvider viewProvider, @NotNull Language language) {
    super(viewProvider);
    // a view provider of a dialect of the language (its file type's or a substituted one) keeps the dialect
    Language base = viewProvider.getBaseLanguage();
    myLanguage = base.isKindOf(language) ? base : language;
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(language);
    if (definition == null) throw new IllegalStateException("No parser definition for " + language);
    IFileElementType nodeType = definition.getFileNodeType();
    init(nodeType, nodeType);
  }

  @Override
  public @NotNull Language getLanguage() {
    return myLanguage;
  }
}
