// Stand-in for the host platform: the editor highlighter provider of a file type: a lexer highlighter over the
// syntax highlighter registered for the file type's language (file types without one have no editor highlighter).
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.editor.ex.util.LexerEditorHighlighter;
import org.jetbrains.annotations.NotNull;

public final class FileTypeEditorHighlighterProviders {
  private static final FileTypeEditorHighlighterProviders INSTANCE = new FileTypeEditorHighlighterProviders();

  private FileTypeEditorHighlighterProviders() {
  }

  public static @NotNull FileTypeEditorHighlighterProviders getInstance() {
    return INSTANCE;
  }

  public @NotNull EditorHighlighterProvider forFileType(@NotNull FileType fileType) {
    return (project, type, virtualFile, colors) -> {
      SyntaxHighlighter highlighter = type instanceof LanguageFileType
                                      ? SyntaxHighlighterFactory.getSyntaxHighlighter(((LanguageFileType)type).getLanguage(), project, virtualFile)
                                      : null;
      // Here a file type without a syntax highlighter throws; the platform falls back to
      // plain-text highlighting instead.
      if (highlighter == null) throw new IllegalArgumentException("No syntax highlighter for " + type.getName());
      return new LexerEditorHighlighter(highlighter);
    };
  }
}
