/*
 * Assigns shared formatter alignments so that, in var statements and plain assignment statements,
 * the declared names after the keyword and the '=' signs line up in columns. getAlignment is
 * called for each child node and hands out one of two mutable Alignment fields.
 * resetAlignmentIfNeeded replaces them when a child starts a statement that is not directly
 * preceded by another var or assignment statement. The separation rule is one blank line, and the
 * grouping relies on calls arriving in source order. The setting chooses the mode: 0 turns
 * alignment off, and 2 also aligns plain assignment statements.
 */
package com.intellij.lang.javascript.formatter.blocks.alignment;

import com.intellij.formatting.Alignment;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.typescript.BasicTypeScriptElementTypes;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class is responsible for proper {@link Alignment alignments} construction for
 * {@code 'var'} statements and assignment statements when alignment is wanted.
 */
public class JSVarStatementAlignmentFactory implements ASTNodeBasedAlignmentFactory {

  /**
   * Created with backward shift allowed and shared by every '=' in the current group; it is
   * replaced on each reset.
   */
  private Alignment myEqualsSignAlignment;
  private Alignment myIdentifierAlignment;

  /**
   * With value 1 every var statement gets its own '=' alignment, so only declarations inside one
   * statement line up; only value 2 reaches the assignment-statement branch.
   */
  @JSCodeStyleSettings.VarStatementAlignment
  private final int mySettingsValue;

  public JSVarStatementAlignmentFactory(JSCodeStyleSettings jsCodeStyleSettings) {
    // Starts with fresh alignments so the first statement has something to share even before any
    // reset runs.
    resetAlignments();
    mySettingsValue = jsCodeStyleSettings.ALIGN_VAR_STATEMENTS;
  }

  @Override
  public Alignment getAlignment(@NotNull ASTNode child) {
    final IElementType childType = child.getElementType();
    // 0 means no alignment
    if (mySettingsValue != 0) {
      ASTNode parent = child.getTreeParent();
      if (parent == null) return null;
      final IElementType parentType = parent.getElementType();
      // An '=' inside a declared variable or destructuring element joins the current group; resets
      // happen only through the statement's own first child.
      if ((JSExtendedLanguagesTokenSetProvider.BODY_VARIABLES.contains(parentType) ||
        JSExtendedLanguagesTokenSetProvider.DESTRUCTURING_ELEMENTS.contains(parentType)) &&
        child.getElementType() == JSTokenTypes.EQ) {
        return myEqualsSignAlignment;
      }
      if (BasicTypeScriptElementTypes.VAR_STATEMENTS.contains(parentType)) {
        // Must run before the return below, because the statement's first child is what triggers a
        // new group.
        resetAlignmentIfNeeded(parent, child);

        // Skips the keyword, separators and the first child, so in "var a = 1,\n    b = 2;" a and
        // b share one column.
        if (!JSTokenTypes.VAR_MODIFIERS.contains(childType) && childType != JSTokenTypes.SEMICOLON &&
          childType != JSTokenTypes.COMMA && parent.getFirstChildNode() != child) {
          return myIdentifierAlignment;
        }
      }
      else if (mySettingsValue == 2 &&
        parentType == JSElementTypes.ASSIGNMENT_EXPRESSION) {
        // The assignment's parent must be an expression statement holding just this assignment,
        // not a comma expression.
        final ASTNode statement = parent.getTreeParent();        
        if (isAssignmentExpression(statement)) {
          resetAlignmentIfNeeded(statement, child);
          if (childType == JSTokenTypes.EQ) {
            return myEqualsSignAlignment;
          }
        }
      }
    }

    return null;
  }

  /*
   * New alignments are created for each block of consecutive var statements and
   * assignment statements. A block is broken by an empty line between statements.
   * This example contains two blocks:
   * 
   *  first_block_1 = 1;
   *  first_block_2    = 2;
   *  first_block_3= 3;
   *
   *  second_block_1    = 4;
   *  second_block_2 =5;
   *  second_block_3       = 6;
   */
  private void resetAlignmentIfNeeded(@NotNull ASTNode statement, @NotNull ASTNode child) {
    // Only the first real token of a statement resets; leading comments are skipped so a commented
    // statement still starts a group.
    int statementStart = getStatementStartSkipComments(statement);
    if (statementStart == -1) {
      return; // statement consists from comments
    }
    if (statementStart != child.getTextRange().getStartOffset()) {
      return;
    }

    // Declared names align only within one var statement, so this alignment is always renewed
    // here.
    if (BasicTypeScriptElementTypes.VAR_STATEMENTS.contains(statement.getElementType())) {
      myIdentifierAlignment = Alignment.createAlignment();
      if (mySettingsValue == 1) {
        myEqualsSignAlignment = Alignment.createAlignment(true);
        return;
      }
    }

    // In the example, first_block_2 is preceded by a single line break and keeps the alignments,
    // while second_block_1 follows a blank line, gets null and resets.
    ASTNode beforeStatement = getPreviousSiblingIfClose(statement);
    if (beforeStatement == null || (!isAssignmentExpression(beforeStatement)
      && !BasicTypeScriptElementTypes.VAR_STATEMENTS.contains(beforeStatement.getElementType()))) {
      resetAlignments();
    }
  }

  @Nullable
  protected static ASTNode getPreviousSiblingIfClose(@NotNull ASTNode statement) {
    // Steps back over at most one whitespace, one end-of-line comment and one more whitespace; any
    // whitespace with two or more line breaks yields null. The caller checks the type of whatever
    // node comes back.
    ASTNode prev = statement.getTreePrev();
    if (prev instanceof PsiWhiteSpace) {
      if (StringUtil.getLineBreakCount(prev.getChars()) > 1) return null;
      prev = prev.getTreePrev();
    }
    if (prev == null) return null;
    if (prev.getElementType() == JSTokenTypes.END_OF_LINE_COMMENT) {
      prev = prev.getTreePrev();
      if (prev instanceof PsiWhiteSpace) {
        if (StringUtil.getLineBreakCount(prev.getChars()) > 1) return null;
        prev = prev.getTreePrev();
      }
    }
    return prev;
  }

  /**
   * True only for an expression statement whose first child is an assignment.
   */
  private static boolean isAssignmentExpression(@NotNull ASTNode node) {
    if (node.getElementType() == JSElementTypes.EXPRESSION_STATEMENT) {
      final ASTNode child = node.getFirstChildNode();   // check not to be a comma's expression like "a = 5, b= 7;"
      return child != null && child.getElementType() == JSElementTypes.ASSIGNMENT_EXPRESSION;
    }
    return false;
  }

  private void resetAlignments() {
    myEqualsSignAlignment = Alignment.createAlignment(true);
    myIdentifierAlignment = Alignment.createAlignment();
  }

  /**
   * Returns -1 when every child is a comment or whitespace.
   */
  private static int getStatementStartSkipComments(@NotNull ASTNode statement) {
    for (ASTNode child = statement.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      final PsiElement psiElement = child.getPsi();
      if (!(psiElement instanceof PsiComment) && !(psiElement instanceof PsiWhiteSpace)) {
        return child.getTextRange().getStartOffset();
      }
    }
    return -1;
  }
}
