// Stand-in for the host platform: an element type parsed lazily with its language's parser definition.
package com.intellij.psi.tree;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilderFactory;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ILazyParseableElementType extends IElementType implements ILazyParseableElementTypeBase {
  public ILazyParseableElementType(@NonNls @NotNull String debugName, @Nullable Language language) {
    super(debugName, language);
  }

  public ILazyParseableElementType(@NonNls @NotNull String debugName, @Nullable Language language, boolean register) {
    super(debugName, language, register);
  }

  @Override
  public ASTNode parseContents(@NotNull ASTNode chameleon) {
    PsiElement psi = chameleon.getPsi();
    // This stub throws IllegalStateException for a chameleon without PSI, where the platform only
    // asserts, so the call fails here even with assertions turned off.
    if (psi == null) throw new IllegalStateException("No PSI for " + chameleon);
    return doParseContents(chameleon, psi);
  }

  protected ASTNode doParseContents(@NotNull ASTNode chameleon, @NotNull PsiElement psi) {
    Project project = psi.getProject();
    Language languageForParser = getLanguageForParser(psi);
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(languageForParser);
    if (definition == null) throw new IllegalStateException("No parser definition for " + languageForParser);
    PsiBuilder builder = PsiBuilderFactory.getInstance().createBuilder(project, chameleon, null, languageForParser, chameleon.getChars());
    ASTNode root = definition.createParser(project).parse(this, builder);
    return root.getFirstChildNode();
  }

  protected @NotNull Language getLanguageForParser(@NotNull PsiElement psi) {
    return getLanguage();
  }

  /** A node of this type over the given text; null leaves it to the default lazy node. */
  public @Nullable ASTNode createNode(CharSequence text) {
    return null;
  }

  public boolean reuseCollapsedTokens() {
    return false;
  }
}
