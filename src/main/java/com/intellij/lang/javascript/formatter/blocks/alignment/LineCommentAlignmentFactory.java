/*
 * Gives consecutive end-of-line comments one shared alignment. Each call compares the comment with
 * the previously processed one: a single line break between them and an equal block indent keep
 * the current alignment. Otherwise a group starts, and it gets a new alignment only if the builder
 * reports the comment as following a non-empty line; else null.
 */
package com.intellij.lang.javascript.formatter.blocks.alignment;

import com.intellij.formatting.Alignment;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.formatter.comments.LineCommentLineDataBuilder;
import com.intellij.psi.PsiComment;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LineCommentAlignmentFactory implements ASTNodeBasedAlignmentFactory {

  private final CommonCodeStyleSettings mySettings;
  @Nullable private ASTNode myLastProcessed;
  @Nullable private Alignment myCurrAlignment;
  /**
   * -1 until the first comment is processed.
   */
  private int myBlockIndent = -1;


  public LineCommentAlignmentFactory(@NotNull final CommonCodeStyleSettings settings) {
    mySettings = settings;
  }

  @Override
  public Alignment getAlignment(@NotNull ASTNode commentNode) {
    // Only end-of-line comments may be passed in.
    assert commentNode.getElementType() == JSTokenTypes.END_OF_LINE_COMMENT;
    
    LineCommentLineDataBuilder lineDataBuilder = new LineCommentLineDataBuilder((PsiComment)commentNode.getPsi(), JSTokenTypes.END_OF_LINE_COMMENT, mySettings, null);
    if (myLastProcessed != null) {
      ASTNode prevNode = commentNode.getTreePrev();
      // For "// a\n// b" at the same indent, b's previous whitespace has one break and a precedes
      // it, so b reuses a's alignment.
      if (prevNode != null && prevNode.getElementType() == JSTokenTypes.WHITE_SPACE 
          && LineCommentLineDataBuilder.countLineBreaks(prevNode) == 1 
          && lineDataBuilder.calcBlockLineIndent(commentNode) == myBlockIndent) 
      {
        prevNode = prevNode.getTreePrev();
        if (prevNode == myLastProcessed) {
          myLastProcessed = commentNode;
          return myCurrAlignment;
        }
      }
    }

    myBlockIndent = lineDataBuilder.calcBlockLineIndent(commentNode);
    // A group started after an empty line gets null, and its followers reuse that null.
    myCurrAlignment = lineDataBuilder.isAfterNonEmptyLine(commentNode) ? Alignment.createAlignment() : null;
    myLastProcessed = commentNode;
    return myCurrAlignment;
  }
}
