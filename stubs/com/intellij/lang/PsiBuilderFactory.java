// Stand-in for the host platform: makes PsiBuilders over a text, lexing it with the language's lexer.
package com.intellij.lang;

import com.intellij.lang.impl.PsiBuilderImpl;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PsiBuilderFactory {
  private static final PsiBuilderFactory ourInstance = new PsiBuilderFactory();

  public static @NotNull PsiBuilderFactory getInstance() {
    return ourInstance;
  }

  public @NotNull PsiBuilder createBuilder(@NotNull ParserDefinition parserDefinition, @NotNull Lexer lexer, @NotNull CharSequence text) {
    return new PsiBuilderImpl(null, parserDefinition, lexer, text);
  }

  public @NotNull PsiBuilder createBuilder(@Nullable Project project, @NotNull ASTNode chameleon, @Nullable Lexer lexer,
                                           @NotNull Language language, @NotNull CharSequence text) {
    // The chameleon node is ignored in this stub, unlike the platform's factory, which passes it
    // on to the builder.
    return createBuilder(project, lexer, language, text);
  }

  public @NotNull PsiBuilder createBuilder(@Nullable Project project, @NotNull LighterLazyParseableNode chameleon, @Nullable Lexer lexer,
                                           @NotNull Language language, @NotNull CharSequence text) {
    return createBuilder(project, lexer, language, text);
  }

  private static @NotNull PsiBuilder createBuilder(@Nullable Project project, @Nullable Lexer lexer, @NotNull Language language,
                                                   @NotNull CharSequence text) {
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(language);
    if (definition == null) throw new IllegalStateException("No parser definition for " + language);
    return new PsiBuilderImpl(project, definition, lexer != null ? lexer : definition.createLexer(project), text);
  }
}
