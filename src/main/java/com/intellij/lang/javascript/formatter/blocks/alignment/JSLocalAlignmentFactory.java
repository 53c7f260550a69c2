/*
 * Picks an alignment for a child from the type of its parent. For loops, parameter lists, extends
 * lists, parenthesized expressions and array literals each use the factory's one local alignment
 * when their setting is on. End-of-line comments go to a line-comment factory, and children of
 * conditional expressions go to a ternary factory. When no local rule yields an alignment, the
 * query falls through to an optional shared factory, which must be set before querying if it is to
 * be used.
 */
package com.intellij.lang.javascript.formatter.blocks.alignment;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.FormattingMode;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.formatter.JSFormatterUtil;
import com.intellij.lang.typescript.BasicTypeScriptElementTypes;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSLocalAlignmentFactory implements ASTNodeBasedAlignmentFactory {
  private final CommonCodeStyleSettings mySettings;
  private final FormattingMode myFormattingMode;

  private final Alignment       myLocalAlignment;

  private final LineCommentAlignmentFactory myLineCommentAlignmentFactory;
  private final JSConditionalExpressionAlignmentFactory myJSConditionalExpressionAlignmentFactory;
  private ASTNodeBasedAlignmentFactory mySharedAlignmentFactory;

  public JSLocalAlignmentFactory(@NotNull CommonCodeStyleSettings settings, FormattingMode formattingMode) {
    mySettings = settings;
    myFormattingMode = formattingMode;
    final CommonCodeStyleSettings.IndentOptions indentOptions = mySettings.getIndentOptions();
    // Indent options must be present; with assertions enabled, a null value fails here.
    assert indentOptions != null;

    // One alignment for all children matched by the parent rules, so, for example, every parameter
    // of a list queried through this instance lines up with the first.
    myLocalAlignment = Alignment.createAlignment();

    myLineCommentAlignmentFactory = new LineCommentAlignmentFactory(mySettings);
    myJSConditionalExpressionAlignmentFactory = new JSConditionalExpressionAlignmentFactory(mySettings, JSExtendedLanguagesTokenSetProvider.EXPRESSIONS);

  }

  protected @Nullable Alignment getAlignment(@NotNull final ASTNode parent, @NotNull final ASTNode child) {
    IElementType childType = child.getElementType();
    IElementType parentType = parent.getElementType();
    // Handled before the parent rules so a line comment can take the comment alignment under any
    // parent. If that factory returns null, the comment still goes through the rules below, for
    // example as a parameter-list member.
    if (childType == JSTokenTypes.END_OF_LINE_COMMENT) {
      final Alignment eolCommentAlignment = myLineCommentAlignmentFactory.getAlignment(child);
      if (eolCommentAlignment != null) {
        return eolCommentAlignment;
      }
    }

    if (parentType == JSElementTypes.FOR_STATEMENT && mySettings.ALIGN_MULTILINE_FOR && (
      JSExtendedLanguagesTokenSetProvider.EXPRESSIONS.contains(childType) ||
      BasicTypeScriptElementTypes.VAR_STATEMENTS.contains(childType))) {
      return myLocalAlignment;
    }
    else if (BasicTypeScriptElementTypes.PARAMETER_LISTS.contains(parentType) && mySettings.ALIGN_MULTILINE_PARAMETERS &&
             (JSExtendedLanguagesTokenSetProvider.PARAMETERS.contains(childType) || JSElementTypes.COMMENTS.contains(childType) ||
              JSFormatterUtil.isEnterAtNewArgument(myFormattingMode, child))) {
      return myLocalAlignment;
    }
    else if (parentType == JSElementTypes.CONDITIONAL_EXPRESSION) {
      return myJSConditionalExpressionAlignmentFactory.getAlignment(child);
    }
    else if (JSElementTypes.EXTENDS_IMPLEMENTS_LISTS.contains(parentType) && mySettings.ALIGN_MULTILINE_EXTENDS_LIST &&
             JSElementTypes.EXTENDS_LIST_MEMBER == childType) {
      return myLocalAlignment;
    }
    else if (parentType == JSElementTypes.PARENTHESIZED_EXPRESSION && mySettings.ALIGN_MULTILINE_PARENTHESIZED_EXPRESSION) {
      return myLocalAlignment;
    }
    else if (parentType == JSElementTypes.ARRAY_LITERAL_EXPRESSION &&
             mySettings.ALIGN_MULTILINE_ARRAY_INITIALIZER_EXPRESSION &&
             JSExtendedLanguagesTokenSetProvider.EXPRESSIONS.contains(childType)) {
      return myLocalAlignment;
    }

    return null;
  }

  protected Alignment getLocalAlignment() {
    return myLocalAlignment;
  }

  @Override
  public final Alignment getAlignment(@NotNull ASTNode child) {
    final ASTNode parent = child.getTreeParent();

    if (parent != null) {
      final Alignment localAlignment = getAlignment(parent, child);
      if (localAlignment != null) {
        return localAlignment;
      }
    }
    if (mySharedAlignmentFactory != null) {
      return mySharedAlignmentFactory.getAlignment(child);
    }
    return null;
  }

  public void setSharedAlignmentFactory(ASTNodeBasedAlignmentFactory sharedAlignmentFactory) {
    mySharedAlignmentFactory = sharedAlignmentFactory;
  }

  public ASTNodeBasedAlignmentFactory getSharedAlignmentFactory() {
    return mySharedAlignmentFactory;
  }
}
