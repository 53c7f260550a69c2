// Stand-in for the host platform: an editor highlighter that lexes the whole text with a syntax highlighter's lexer.
package com.intellij.openapi.editor.ex.util;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class LexerEditorHighlighter implements EditorHighlighter {
  private final SyntaxHighlighter myHighlighter;
  private CharSequence myText = "";
  private List<IElementType> myTypes;
  private List<int[]> myRanges;

  public LexerEditorHighlighter(@NotNull SyntaxHighlighter highlighter) {
    myHighlighter = highlighter;
  }

  @Override
  public void setText(@NotNull CharSequence text) {
    // The platform's highlighter re-lexes only the changed part of a document. This stub lexes the
    // whole text again on each setText whose text differs from the last one.
    if (myTypes != null && text.toString().contentEquals(myText)) return;
    myText = text.toString();
    myTypes = new ArrayList<>();
    myRanges = new ArrayList<>();
    Lexer lexer = myHighlighter.getHighlightingLexer();
    for (lexer.start(myText); lexer.getTokenType() != null; lexer.advance()) {
      myTypes.add(lexer.getTokenType());
      myRanges.add(new int[]{lexer.getTokenStart(), lexer.getTokenEnd()});
    }
  }

  @Override
  public @NotNull HighlighterIterator createIterator(int startOffset) {
    if (myTypes == null) setText(myText);
    int index = 0;
    while (index < myRanges.size() - 1 && myRanges.get(index)[1] <= startOffset) index++;
    int start = index;
    return new HighlighterIterator() {
      private int myIndex = start;

      @Override
      public IElementType getTokenType() {
        return atEnd() ? null : myTypes.get(myIndex);
      }

      @Override
      public int getStart() {
        return myRanges.get(myIndex)[0];
      }

      @Override
      public int getEnd() {
        return myRanges.get(myIndex)[1];
      }

      @Override
      public void advance() {
        myIndex++;
      }

      @Override
      public void retreat() {
        myIndex--;
      }

      @Override
      public boolean atEnd() {
        return myIndex < 0 || myIndex >= myTypes.size();
      }
    };
  }
}
