/*
 * Reacts to typing '$' inside the text of a JavaScript template literal. A plain keystroke adds a
 * "{}" pair and puts the caret between the braces. A keystroke made over a selection wraps the
 * selected text in "${...}". Both paths first call getEditorIfApplicable, which filters on the
 * typed character and an editor option. When the file is injected into a template expression, it
 * also swaps the injected-fragment editor for its host editor so that token lookups see the host's
 * template tokens.
 */
package com.intellij.lang.javascript.editing;

import com.intellij.codeInsight.editorActions.TabOutScopesTracker;
import com.intellij.codeInsight.editorActions.TypedHandlerDelegate;
import com.intellij.injected.editor.EditorWindow;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.editor.JSEditorOptions;
import com.intellij.lang.javascript.psi.ecma6.JSStringTemplateExpression;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorModificationUtilEx;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSStringTemplateTypedHandler extends TypedHandlerDelegate {

  @Override
  public @NotNull Result charTyped(char c, @NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file) {
    editor = getEditorIfApplicable(c, project, editor, file, false);
    if (editor == null) return Result.CONTINUE;

    // The caret is already past the typed '$', so the token at offset - 1 is the one the '$'
    // landed in.
    final int offset = editor.getCaretModel().getOffset();
    HighlighterIterator iterator = JavaScriptTypedHandler.createHighlighterIterator(editor, offset - 1);
    final IElementType tokenType = iterator.getTokenType();
    if (tokenType == JSTokenTypes.STRING_TEMPLATE_PART) {
      EditorModificationUtilEx.insertStringAtCaret(editor, "{}");
      // Stepping back one character puts the caret between the braces: with '$' at 9, offset is
      // 10, '{' is at 10, '}' is at 11, and the caret ends at 11.
      editor.getCaretModel().moveCaretRelatively(-1, 0, false, false, true);
      // offset + 1 is the position between the braces, registered as an empty scope so Tab can
      // jump past the closing '}'.
      TabOutScopesTracker.getInstance().registerEmptyScope(editor, offset + 1);
      return Result.STOP;
    }
    else {
      return Result.CONTINUE;
    }
  }

  @Override
  public @NotNull Result beforeSelectionRemoved(char c, @NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file) {
    editor = getEditorIfApplicable(c, project, editor, file, true);
    if (editor == null) return Result.CONTINUE;

    int selectionStart = editor.getSelectionModel().getSelectionStart();
    int selectionEnd = editor.getSelectionModel().getSelectionEnd();
    // Captured before the edit, because inserting the text leaves the caret at the end of the
    // inserted string.
    boolean wrapAffectBeforeCaret = editor.getCaretModel().getOffset() <= selectionStart;
    HighlighterIterator iterator = JavaScriptTypedHandler.createHighlighterIterator(editor, selectionStart);
    final IElementType tokenType = iterator.getTokenType();
    // The whole selection must sit inside one template text token: the token found at
    // selectionStart must reach at least to selectionEnd.
    if (tokenType == JSTokenTypes.STRING_TEMPLATE_PART && iterator.getEnd() >= selectionEnd) {
      String statementToInsert = "${" + editor.getSelectionModel().getSelectedText() + "}";
      EditorModificationUtilEx.insertStringAtCaret(editor, statementToInsert);
      if (wrapAffectBeforeCaret) {
        // Moves the caret back by the inserted length, so a caret that began at the selection
        // start returns to the start. For example, selecting "ab" yields "${ab}", which is 5 long.
        editor.getCaretModel().moveCaretRelatively(-statementToInsert.length(), 0, false, false, true);
      }
      return Result.STOP;
    }

    return Result.CONTINUE;
  }
  
  /**
   * Returns the editor to act on, or null when the handler must stay out: the character is not
   * '$', the option is off, there is no selection while wrapping, or the file is neither injected
   * into a template expression nor a JS dialect at the offset.
   */
  private static @Nullable Editor getEditorIfApplicable(char c,
                                                        @NotNull Project project,
                                                        @NotNull Editor editor,
                                                        @NotNull PsiFile file,
                                                        boolean onWrapping) {
    if (c != '$' || !JSEditorOptions.getInstance().START_STRING_INTERPOLATION_ON_TYPING) return null;
    if (onWrapping && !editor.getSelectionModel().hasSelection()) return null;
    int offset = onWrapping ? editor.getSelectionModel().getSelectionEnd() : editor.getCaretModel().getOffset();
    PsiElement injectionHost = InjectedLanguageManager.getInstance(project).getInjectionHost(file);
    // Inside an injected fragment the template tokens belong to the host document, so the host
    // editor is returned and the dialect check is skipped.
    if (injectionHost instanceof JSStringTemplateExpression && editor instanceof EditorWindow) {
      editor = ((EditorWindow) editor).getDelegate();
    }
    else if (!JavaScriptTypedHandler.isJSDialectAtOffset(file, offset)) return null;
    return editor;
  }
}
