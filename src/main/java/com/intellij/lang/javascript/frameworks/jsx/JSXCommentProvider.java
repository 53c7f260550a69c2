package com.intellij.lang.javascript.frameworks.jsx;

import com.intellij.application.options.CodeStyle;
import com.intellij.codeInsight.generation.IndentedCommenter;
import com.intellij.lang.Commenter;
import com.intellij.lang.CustomUncommenter;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.editing.JavascriptCommenter;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.Couple;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.templateLanguages.MultipleLangCommentProvider;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.SmartList;
import com.intellij.util.text.CharArrayUtil;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSXCommentProvider implements MultipleLangCommentProvider {

  @Nullable
  @Override
  public Commenter getLineCommenter(@NotNull PsiFile file,
                                    @NotNull Editor editor,
                                    @NotNull Language lineStartLanguage,
                                    @NotNull Language lineEndLanguage) {
    PsiElement at = findFirstElementOnLine(file, editor);
    return isTagBodyContext(at) ? new JSXCommenter(file) : new JavascriptCommenter();
  }

  public static boolean isTagBodyContext(@Nullable PsiElement at) {
    XmlTag tag = PsiTreeUtil.getParentOfType(at, XmlTag.class, false);
    // The enclosing embedded script is looked up only as far as the nearest tag. The lookup is
    // skipped when the line starts with the opening brace of an embedded expression, so a line
    // such as {value} inside a tag body still counts as markup.
    JSEmbeddedContent script = notAtScriptStart(at) ? PsiTreeUtil.getParentOfType(at, JSEmbeddedContent.class, false, XmlTag.class) : null;
    // Attribute values, existing comments and code inside an embedded expression are excluded. The
    // offset test rejects the opening of an outermost tag, so a line starting with <div> directly
    // in JavaScript code keeps // comments. A null element yields no tag, and the short circuit
    // then keeps at from being dereferenced.
    return (tag != null && !(at.getParent() instanceof XmlAttribute) && !(at instanceof PsiComment) && script == null &&
            (tag.getParentTag() != null || at.getTextOffset() != tag.getTextOffset())) ||
           isJsxComment(at);
  }

  /**
   * True unless at is null or is an opening brace token directly owned by embedded content.
   */
  private static boolean notAtScriptStart(PsiElement at) {
    return at != null && (!JSTokenTypes.LBRACES.contains(at.getNode().getElementType()) ||
                          !(at.getParent() instanceof JSEmbeddedContent));
  }

  private static boolean isJsxComment(@Nullable PsiElement at) {
    PsiElement parent = at != null ? at.getParent() : null;
    return parent instanceof JSObjectLiteralExpression &&
           ((JSObjectLiteralExpression)parent).getFirstProperty() == null &&
           at.getNextSibling() instanceof PsiComment;
  }

  /**
   * Uses the line of the selection start, not the caret. When that line begins with whitespace,
   * the next visible leaf is taken if it starts on the same line; otherwise the whitespace itself
   * is returned, as for a blank line.
   */
  @Nullable
  protected static PsiElement findFirstElementOnLine(@NotNull PsiFile file, @NotNull Editor editor) {
    Document document = editor.getDocument();
    int number = document.getLineNumber(editor.getSelectionModel().getSelectionStart());
    int offset = document.getLineStartOffset(number);
    PsiElement at = file.findElementAt(offset);
    if (at instanceof PsiWhiteSpace) {
      PsiElement next = PsiTreeUtil.nextVisibleLeaf(at);
      return next != null && document.getLineNumber(next.getTextRange().getStartOffset()) == number ? next : at;
    }
    return at;
  }

  @Override
  public boolean canProcess(@NotNull PsiFile file, @NotNull FileViewProvider viewProvider) {
    return DialectDetector.isJSX(file) && DialectDetector.hasJSSyntax(file);
  }

  /**
   * Block-only commenter for markup lines; it keeps the file so that code style settings can be
   * read when uncommenting.
   */
  protected static class JSXCommenter extends JavascriptCommenter implements CustomUncommenter, IndentedCommenter {

    @NotNull
    private final PsiFile myFile;

    public JSXCommenter(@NotNull PsiFile file) {
      myFile = file;
    }

    @Override
    public String getLineCommentPrefix() {
      // No JSX equivalent of `//` comment.
      return null;
    }

    @NotNull
    @Override
    public String getBlockCommentPrefix() {
      return "{/*";
    }

    @NotNull
    @Override
    public String getBlockCommentSuffix() {
      return "*/}";
    }

    @Nullable
    @Override
    public TextRange findMaximumCommentedRange(@NotNull CharSequence text) {
      int start = CharArrayUtil.indexOf(text, getBlockCommentPrefix(), 0);
      int end = CharArrayUtil.lastIndexOf(text, getBlockCommentSuffix(), text.length());
      return start >= 0 && end >= start ? new TextRange(start, end + getBlockCommentSuffix().length()) : null;
    }

    @Override
    @NotNull
    public Collection<? extends Couple<TextRange>> getCommentRangesToDelete(@NotNull CharSequence text) {
      CommonCodeStyleSettings settings = CodeStyle.getLanguageSettings(myFile);
      SmartList<Couple<TextRange>> result = new SmartList<>();
      int start = 0;
      int end = 0;
      while (start >= 0 && end >= start) {
        start = CharArrayUtil.indexOf(text, getBlockCommentPrefix(), end);
        end = CharArrayUtil.indexOf(text, getBlockCommentSuffix(), start);
        if (start >= 0 && end >= start) {
          TextRange prefix = TextRange.from(start, getBlockCommentPrefix().length());
          TextRange suffix = TextRange.from(end, getBlockCommentSuffix().length());
          if (settings.BLOCK_COMMENT_ADD_SPACE) {
            if (StringUtil.isChar(text, prefix.getEndOffset(), ' ')) {
              prefix = prefix.grown(1);
            }
            int suffixSpaceIdx = suffix.getStartOffset() - 1;
            if (prefix.getEndOffset() <= suffixSpaceIdx && StringUtil.isChar(text, suffixSpaceIdx, ' ')) {
              suffix = TextRange.create(suffixSpaceIdx, suffix.getEndOffset());
            }
          }
          result.add(Couple.of(prefix, suffix));
        }
      }

      return result;
    }

    /**
     * Asks for comments to be placed at the line's indentation instead of in the first column.
     */
    @Nullable
    @Override
    public Boolean forceIndentedLineComment() {
      return true;
    }
  }
}
