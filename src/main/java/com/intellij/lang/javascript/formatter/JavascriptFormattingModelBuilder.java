/*
 * Detects the dialect of the file being formatted and builds a block context from the code style
 * settings, that dialect and the formatting mode. From that context it makes a root block for the
 * file's node, then wraps the block in a PSI-file formatting model with the same settings.
 */
package com.intellij.lang.javascript.formatter;

import com.intellij.formatting.Block;
import com.intellij.formatting.FormattingContext;
import com.intellij.formatting.FormattingModel;
import com.intellij.formatting.FormattingModelBuilder;
import com.intellij.formatting.FormattingModelProvider;
import com.intellij.formatting.Indent;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

/**
 * Builds the formatting model of a JavaScript-family file: the block tree over its syntax tree, with the options of
 * the file's dialect.
 */
public class JavascriptFormattingModelBuilder implements FormattingModelBuilder {
  @Override
  public @NotNull FormattingModel createModel(@NotNull FormattingContext formattingContext) {
    PsiFile file = formattingContext.getContainingFile();
    Language dialect = DialectDetector.languageOfElement(file);
    JSBlockContext context = new JSBlockContext(formattingContext.getCodeStyleSettings(), dialect, formattingContext.getFormattingMode());
    // The root takes the file's node with no indent, and with no wrap, alignment, shared alignment
    // factory or parent block.
    Block rootBlock = context.createBlock(file.getNode(), null, null, Indent.getNoneIndent(), null, null);
    return FormattingModelProvider.createFormattingModelForPsiFile(file, rootBlock, formattingContext.getCodeStyleSettings());
  }
}
