/*
 * Decides the alignment of each child node while formatting typed JavaScript. Every non-comment
 * child of a union or intersection type gets the factory's local alignment when the
 * ALIGN_UNION_TYPES option in the JavaScript code style settings is on. Every other parent, a
 * comment child, or the option being off falls through to the inherited JavaScript rules.
 */
package com.intellij.lang.typescript.formatter;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.FormattingMode;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.formatter.blocks.alignment.JSLocalAlignmentFactory;
import com.intellij.lang.typescript.TypeScriptElementTypes;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The local alignments of typed JavaScript: the members and operators of a multiline union or intersection type
 * line up when ALIGN_UNION_TYPES is set.
 */
public class TypedJsLocalAlignmentFactory extends JSLocalAlignmentFactory {
  /**
   * Holds the language-specific options; only ALIGN_UNION_TYPES is read here.
   */
  private final JSCodeStyleSettings myCustomSettings;

  public TypedJsLocalAlignmentFactory(@NotNull CommonCodeStyleSettings settings,
                                      @NotNull JSCodeStyleSettings customSettings,
                                      FormattingMode formattingMode) {
    super(settings, formattingMode);
    myCustomSettings = customSettings;
  }

  @Override
  protected @Nullable Alignment getAlignment(@NotNull ASTNode parent, @NotNull ASTNode child) {
    // All three tests must pass. A comment inside a union type goes to the inherited rules instead
    // of taking the local alignment.
    if (parent.getElementType() == TypeScriptElementTypes.UNION_OR_INTERSECTION_TYPE && myCustomSettings.ALIGN_UNION_TYPES &&
        !JSElementTypes.COMMENTS.contains(child.getElementType())) {
      return getLocalAlignment();
    }
    return super.getAlignment(parent, child);
  }
}
