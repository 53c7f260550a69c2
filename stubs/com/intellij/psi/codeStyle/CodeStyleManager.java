// Stand-in for the host platform: reformats code of a project with its code style: the formatter, then the
// registered post-format passes.
package com.intellij.psi.codeStyle;

import com.intellij.application.options.CodeStyle;
import com.intellij.formatting.FormatterEngine;
import com.intellij.formatting.FormattingMode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.codeStyle.PostFormatProcessor;
import org.jetbrains.annotations.NotNull;

public final class CodeStyleManager {
  private static final Key<CodeStyleManager> INSTANCE_KEY = Key.create("CodeStyleManager");

  private final Project myProject;

  private CodeStyleManager(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull CodeStyleManager getInstance(@NotNull Project project) {
    synchronized (project) {
      CodeStyleManager manager = project.getUserData(INSTANCE_KEY);
      if (manager == null) {
        manager = new CodeStyleManager(project);
        project.putUserData(INSTANCE_KEY, manager);
      }
      return manager;
    }
  }

  /** Reformats the element and runs the post-format passes on it; returns the element they leave. */
  public @NotNull PsiElement reformat(@NotNull PsiElement element) {
    PsiFile file = element.getContainingFile();
    CodeStyleSettings settings = CodeStyle.getSettings(myProject);
    FormatterEngine.format(file, element.getTextRange(), settings, FormattingMode.REFORMAT);
    PsiElement result = element;
    for (PostFormatProcessor processor : PostFormatProcessor.EP_NAME.getExtensionList()) {
      result = processor.processElement(result, settings);
    }
    return result;
  }

  /** Reformats the text range of the file and runs the post-format passes on it; returns the range they leave. */
  public @NotNull TextRange reformatText(@NotNull PsiFile file, int startOffset, int endOffset) {
    CodeStyleSettings settings = CodeStyle.getSettings(myProject);
    TextRange range = FormatterEngine.format(file, new TextRange(startOffset, endOffset), settings, FormattingMode.REFORMAT);
    for (PostFormatProcessor processor : PostFormatProcessor.EP_NAME.getExtensionList()) {
      int tail = file.getTextLength() - range.getEndOffset();
      TextRange result = processor.processText(file, range, settings);
      // the text after the range stays as it was, so the range ends where that text now begins
      range = new TextRange(result.getStartOffset(), Math.max(result.getStartOffset(), file.getTextLength() - tail));
    }
    // The platform's reformatText returns nothing; this stub hands back the range.
    return range;
  }

  /** Reformats a range of the element's file; the post-format passes run too unless only whitespace may change. */
  public @NotNull PsiElement reformatRange(@NotNull PsiElement element, int startOffset, int endOffset, boolean canChangeWhiteSpacesOnly) {
    PsiFile file = element.getContainingFile();
    if (canChangeWhiteSpacesOnly) {
      FormatterEngine.format(file, new TextRange(startOffset, endOffset), CodeStyle.getSettings(myProject), FormattingMode.REFORMAT);
    }
    else {
      reformatText(file, startOffset, endOffset);
    }
    return element;
  }

  /** Runs the action; the stand-in never formats on its own while code edits the tree, so nothing else is needed. */
  public void performActionWithFormatterDisabled(@NotNull Runnable action) {
    action.run();
  }
}
