/*
 * Rewrites JavaScript and TypeScript text after formatting so that string literal quotes,
 * statement semicolons, trailing commas in lists and HTML attribute quotes follow the code style
 * settings. Both entry points pass processTextRange as a callback, which checks the dialect and
 * the settings and then walks the PSI with MyVisitor inside one bulk document update. The visitor
 * edits the Document directly, and the PSI is committed only after the walk, so node offsets still
 * describe the text before any edit. Every edit therefore maps those offsets through a shared
 * PostFormatProcessorHelper, and records its length change there. Only elements lying wholly
 * inside the range being processed are changed, and the adjusted range is returned.
 */
package com.intellij.lang.javascript.formatter;

import com.intellij.application.options.CodeStyle;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ExportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6NamedImports;
import com.intellij.lang.html.HtmlQuotesConverter;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.JSStringUtil;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings.TrailingCommaOption;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSArrayLiteralExpression;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSDestructuringArray;
import com.intellij.lang.javascript.psi.JSDestructuringArrayRestElement;
import com.intellij.lang.javascript.psi.JSDestructuringObject;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSForInStatement;
import com.intellij.lang.javascript.psi.JSForStatement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.JSRecursiveElementVisitor;
import com.intellij.lang.javascript.psi.JSSpreadExpression;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSTryStatement;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptObjectType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeMember;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.util.JSDestructuringUtil;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.util.text.Strings;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.formatter.xml.HtmlCodeStyleSettings;
import com.intellij.psi.impl.source.codeStyle.PostFormatProcessor;
import com.intellij.psi.impl.source.codeStyle.PostFormatProcessorHelper;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.templateLanguages.OuterLanguageElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.util.ArrayUtil;
import com.intellij.util.DocumentUtil;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.lang.javascript.JSTokenTypes.BACKQUOTE;
import static com.intellij.lang.javascript.JSTokenTypes.DIV;
import static com.intellij.lang.javascript.JSTokenTypes.LBRACKET;
import static com.intellij.lang.javascript.JSTokenTypes.LPAR;
import static com.intellij.lang.javascript.JSTokenTypes.MINUS;
import static com.intellij.lang.javascript.JSTokenTypes.PLUS;
import static com.intellij.lang.javascript.JSTokenTypes.RBRACKET;
import static com.intellij.lang.javascript.JSTokenTypes.REGEXP_LITERAL;
import static com.intellij.lang.javascript.JSTokenTypes.STRING_LITERALS;

/**
 * Post-format processor whose work is done by the nested visitor; instances hold no state.
 */
final class JSEnforceCodeStylePostProcessor implements PostFormatProcessor {
  /**
   * Recursive visitor that calls super before its own work, so an element's children are edited
   * before the element itself.
   */
  private static class MyVisitor extends JSRecursiveElementVisitor {

    private final CodeStyleSettings.QuoteStyle myHtmlQuoteStyle;
    private final boolean myEnforceHtmlQuotes;

    private final PostFormatProcessorHelper myPostProcessorHelper;
    /**
     * Range in pre-edit offsets; it is compared with PSI ranges, which stay pre-edit until the
     * commit that follows the walk.
     */
    private final TextRange myOriginalRange;

    private final JSCodeStyleSettings languageSettings;

    private final Document myDocument;
    private final HtmlQuotesConverter myQuotesConverter;
    /**
     * Quote character literals are converted to: a double quote when USE_DOUBLE_QUOTES is set,
     * otherwise a single quote.
     */
    private final String myNewQuote;
    /**
     * Whether the dialect allows a trailing comma in parameter and argument lists; those two lists
     * are changed only when it is true.
     */
    private final boolean myTrailingCommaSupported;

    MyVisitor(@NotNull PsiElement context,
              @NotNull TextRange originalRange,
              @NotNull CodeStyleSettings settings,
              @NotNull Document document,
              @NotNull JSLanguageDialect languageDialect) {
      HtmlCodeStyleSettings htmlSettings = settings.getCustomSettings(HtmlCodeStyleSettings.class);
      myHtmlQuoteStyle = htmlSettings.HTML_QUOTE_STYLE;
      myEnforceHtmlQuotes = htmlSettings.HTML_ENFORCE_QUOTES;

      myOriginalRange = originalRange;

      myPostProcessorHelper = new PostFormatProcessorHelper(settings.getCommonSettings(languageDialect));
      // The result range starts as the original range and is widened or narrowed by every insert,
      // replace and delete.
      myPostProcessorHelper.setResultTextRange(originalRange);

      languageSettings = settings.getCustomSettings(JSCodeStyleSettings.getSettingsClass(languageDialect));

      myNewQuote = languageSettings.USE_DOUBLE_QUOTES ? "\"" : "'";

      // The HTML converter is given the same helper that the JavaScript edits use.
      myQuotesConverter = new HtmlQuotesConverter(myHtmlQuoteStyle, context, myPostProcessorHelper);
      myDocument = document;

      myTrailingCommaSupported = DialectDetector
        .INSTANCE
        .getOptionHolder(languageDialect, context)
        .hasFeature(JSLanguageFeature.TRAILING_FUNCTION_COMMA);
    }

    /**
     * Meaningful only after the walk, when it reflects the net length change of all edits.
     */
    public TextRange getResultRange() {
      return myPostProcessorHelper.getResultTextRange();
    }

    @Override
    public void visitElement(@NotNull PsiElement element) {
      super.visitElement(element);
      // Runs for each visited element, but it changes only string literal tokens that lie in
      // range.
      applyJavaScriptQuoteStyle(element);

      if(myEnforceHtmlQuotes && element instanceof XmlAttributeValue) {
        myQuotesConverter.visitXmlAttributeValue(((XmlAttributeValue)element));
      }
    }


    @Override
    public void visitES6ImportDeclaration(@NotNull final ES6ImportDeclaration importDeclaration) {
      super.visitES6ImportDeclaration(importDeclaration);
      applySemicolonStyle(importDeclaration);
    }

    @Override
    public void visitES6NamedImports(@NotNull ES6NamedImports imports) {
      super.visitES6NamedImports(imports);
      applyTrailingCommaStyle(imports.getSpecifiers(), JSTokenTypes.RBRACE);
    }

    @Override
    public void visitES6ExportDeclaration(@NotNull ES6ExportDeclaration exportDeclaration) {
      super.visitES6ExportDeclaration(exportDeclaration);
      applyTrailingCommaStyle(exportDeclaration.getExportSpecifiers(), JSTokenTypes.RBRACE);
      applySemicolonStyle(exportDeclaration);
    }

    @Override
    public void visitES6ExportDefaultAssignment(@NotNull ES6ExportDefaultAssignment node) {
      super.visitES6ExportDefaultAssignment(node);
      final JSNamedElement element = node.getNamedElement();
      // A default-exported class or function declaration ends with its body, so no semicolon is
      // added or removed after it.
      if (element instanceof JSClass || element instanceof JSFunction) return;
      applySemicolonStyle(node);
    }

    @Override
    public void visitJSStatement(@NotNull JSStatement node) {
      super.visitJSStatement(node);
      // Only statements that need a terminator are given one or lose one; for example, blocks and
      // if statements are left alone.
      if(JSUtils.statementRequiresSemicolon(node)) {
        applySemicolonStyle(node);
      }
    }

    /**
     * The resource declaration and expression of a try statement are visited here only when the
     * default child walk does not reach them.
     */
    @Override
    public void visitJSTryStatement(@NotNull JSTryStatement node) {
      super.visitJSTryStatement(node);

      JSVarStatement varDeclaration = node.getVarDeclaration();
      // When the declaration is a direct child, the super call has already visited it, and this
      // check keeps it from being visited twice.
      if(varDeclaration != null && varDeclaration.getParent() != node) {
        for (JSVariable variable : varDeclaration.getVariables()) {
          variable.accept(this);
        }
      }

      final JSExpression initialization = node.getResourceExpression();
      if(initialization != null && initialization.getParent() != node) {
        initialization.accept(this);
      }
    }

    /**
     * There is no super call here, so the loop header is not handled as ordinary statements. Only
     * the declared variables, the initialization, the condition, the update and the body are
     * visited. The `;` separators in the header are never touched.
     */
    @Override
    public void visitJSForStatement(@NotNull JSForStatement node) {
      JSVarStatement varDeclaration = node.getVarDeclaration();
      if(varDeclaration != null) {
        for (JSVariable variable : varDeclaration.getVariables()) {
          variable.accept(this);
        }
      }

      final JSExpression initialization = node.getInitialization();
      if (initialization != null) {
        initialization.accept(this);
      }
      final JSExpression condition = node.getCondition();
      if (condition != null) {
        condition.accept(this);
      }
      final JSExpression update = node.getUpdate();
      if (update != null) {
        update.accept(this);
      }
      final JSStatement body = node.getBody();
      if (body != null) {
        body.accept(this);
      }
    }

    @Override
    public void visitJSForInStatement(@NotNull JSForInStatement node) {
      // The loop variable or declaration is never visited, so no semicolon is added to it and any
      // literals in it keep their quotes.
      final JSExpression collectionExpression = node.getCollectionExpression();
      if (collectionExpression != null) {
        collectionExpression.accept(this);
      }
      final JSStatement body = node.getBody();
      if (body != null) {
        body.accept(this);
      }
    }

    @Override
    public void visitJSArrayLiteralExpression(@NotNull JSArrayLiteralExpression node) {
      super.visitJSArrayLiteralExpression(node);
      // A spread on the left side of a destructuring assignment must be last, and a comma after it
      // would be a syntax error, so `[a, ...rest] = arr` never gains one.
      applyTrailingCommaStyle(ArrayUtil.getLastElement(node.getExpressions()), JSTokenTypes.RBRACKET, element -> !isDestructuringAssignmentRest(element));
    }

    @Override
    public void visitJSObjectLiteralExpression(@NotNull JSObjectLiteralExpression node) {
      super.visitJSObjectLiteralExpression(node);
      applyTrailingCommaStyle(ArrayUtil.getLastElement(node.getPropertiesIncludingSpreads()), JSTokenTypes.RBRACE, element -> !isDestructuringAssignmentRest(element));
    }

    @Override
    public void visitJSParameterList(@NotNull JSParameterList node) {
      super.visitJSParameterList(node);
      if (myTrailingCommaSupported) {
        // A rest parameter must be the last parameter and cannot be followed by a comma, so a
        // comma is never inserted after one.
        applyTrailingCommaStyle(node.getParameters(), JSTokenTypes.RPAR, element -> !element.isRest());
      }
    }

    @Override
    public void visitJSArgumentList(@NotNull JSArgumentList node) {
      super.visitJSArgumentList(node);
      if (myTrailingCommaSupported) {
        applyTrailingCommaStyle(node.getArguments(), JSTokenTypes.RPAR);
      }
    }

    @Override
    public void visitJSDestructuringObject(@NotNull JSDestructuringObject destructuringObject) {
      super.visitJSDestructuringObject(destructuringObject);
      // As with parameters, a rest property in an object pattern never gets a trailing comma;
      // removal still applies.
      applyTrailingCommaStyle(destructuringObject.getProperties(), JSTokenTypes.RBRACE, element -> !element.isRest());
    }

    @Override
    public void visitTypeScriptObjectType(@NotNull TypeScriptObjectType objectType) {
      super.visitTypeScriptObjectType(objectType);
      // Adds missing semicolons after the members of an interface body, for example `interface A {
      // x: number\n y: string }` becomes `x: number;` and `y: string;`.
      if(canUseSemicolonAsSeparator(objectType)) {
        for (TypeScriptTypeMember typeMember : objectType.getTypeMembers()) {
          PsiElement nextElement = PsiTreeUtil.skipWhitespacesAndCommentsForward(typeMember);
          if (checkForceSemicolonCondition(typeMember)) {
              // A member followed by a separate `;` or another token is skipped; passing false
              // means this path can only insert, because with semicolons turned off needSemicolon
              // equals false and nothing happens.
              if(nextElement == null || nextElement instanceof LeafElement && ((LeafElement)nextElement).getElementType() == JSTokenTypes.RBRACE || nextElement instanceof TypeScriptTypeMember)
                updateSemicolonIfNeeded(typeMember, false);
          }
        }
      }
    }

    /**
     * True only for interface bodies in which no member is followed by a comma, so a body that
     * uses commas as separators keeps them.
     */
    private static boolean canUseSemicolonAsSeparator(@NotNull final TypeScriptObjectType objectType) {
      if(!(objectType.getContext() instanceof TypeScriptInterface)) return false;
      for (TypeScriptTypeMember member : objectType.getTypeMembers()) {
        final PsiElement next = PsiTreeUtil.skipWhitespacesAndCommentsForward(member);
        if(next instanceof LeafElement && ((LeafElement)next).getElementType() == JSTokenTypes.COMMA) return false;
      }
      return true;
    }

    @Override
    public void visitJSDestructuringArray(final @NotNull JSDestructuringArray destructuringArray) {
      super.visitJSDestructuringArray(destructuringArray);
      // The rest element is taken as the last element whenever one exists; the condition then
      // rejects it, so `[a, ...b]` never gains a comma, while Remove still deletes a comma found
      // after it.
      applyTrailingCommaStyle(
        ObjectUtils.coalesce(destructuringArray.getRestElement(), ArrayUtil.getLastElement(destructuringArray.getElements())),
        RBRACKET,
        element -> !(element instanceof JSDestructuringArrayRestElement));
    }

    /**
     * Changes the quotes of one string literal token in place, in three separate edits at pre-edit
     * offsets.
     */
    private void applyJavaScriptQuoteStyle(@NotNull PsiElement element) {
      if(!languageSettings.FORCE_QUOTE_STYlE) return;
      if(!containedInRange(element)) return;

      ASTNode node = element.getNode();
      if(!STRING_LITERALS.contains(node.getElementType())) return;

      String stringValue = node.getText();
      // A token shorter than two characters cannot hold both an opening and a closing quote.
      if(stringValue.length() < 2) return;

      String currentQuote = stringValue.substring(0, 1);
      char currentQuoteChar = stringValue.charAt(0);
      // A literal whose last character differs from its first, such as an unterminated one, is
      // left as it is.
      if(stringValue.charAt(stringValue.length() - 1) != currentQuoteChar) return;

      if(StringUtil.equals(myNewQuote, currentQuote)) return;

      TextRange nodeRange = node.getTextRange();
      // The opening quote and the closing quote are each replaced one for one, so neither edit
      // shifts the other; for `'abc'` with double quotes set, the text becomes `"abc"`.
      replaceRange(nodeRange.getStartOffset(), nodeRange.getStartOffset() + 1, myNewQuote);
      replaceRange(nodeRange.getEndOffset() - 1, nodeRange.getEndOffset(), myNewQuote);

      final String quotedValue = stringValue.substring(1, stringValue.length() - 1);
      final String newQuotedValue = JSStringUtil.changeQuotesInLiteralValue(quotedValue, currentQuoteChar, myNewQuote.charAt(0));
      // When the helper returns the very same string object, the content is taken as unchanged and
      // no third edit is made.
      if (Strings.areSameInstance(newQuotedValue, quotedValue)) return;

      // The inner text is replaced last, between the original quote offsets, which are mapped
      // through the helper.
      replaceRange(nodeRange.getStartOffset() + 1, nodeRange.getEndOffset() - 1, newQuotedValue);
    }

    private void applySemicolonStyle(@NotNull JSElement node) {
      if(!checkForceSemicolonCondition(node)) return;

      // A semicolon counts as present only when it is the element's last child.
      final ASTNode lastLeafElement = node.getLastChild().getNode();
      boolean hasSemicolon = lastLeafElement.getElementType() == JSTokenTypes.SEMICOLON;

      updateSemicolonIfNeeded(node, hasSemicolon);
    }

    /**
     * Makes the presence of a final semicolon match USE_SEMICOLON_AFTER_STATEMENT; it does nothing
     * when they already agree.
     */
    private void updateSemicolonIfNeeded(@NotNull JSElement node, boolean hasSemicolon) {
      boolean needSemicolon = languageSettings.USE_SEMICOLON_AFTER_STATEMENT;
      if(hasSemicolon == needSemicolon) return;

      final ASTNode lastLeafElement = node.getLastChild().getNode();
      if(needSemicolon) {
        // The semicolon goes right after the last child; for `foo()` ending at offset 10, it is
        // inserted at the mapped position of offset 10.
        insertString(lastLeafElement.getStartOffset() + lastLeafElement.getTextLength(), ";");
      }
      else if (isSafeToDeleteSemicolon(lastLeafElement.getPsi(), node)) {
        deleteNode(lastLeafElement);
      }
    }

    /**
     * Elements whose deepest last leaf is a parse error are skipped, so incomplete code is not
     * given a semicolon.
     */
    private boolean checkForceSemicolonCondition(@NotNull JSElement node) {
      return languageSettings.FORCE_SEMICOLON_STYLE &&
             containedInRange(node) &&
            !(PsiTreeUtil.getDeepestLast(node) instanceof PsiErrorElement);
    }

    /**
     * Overload that takes the list's last element and checks it with the given condition.
     */
    private <T extends JSElement> void applyTrailingCommaStyle(final T @NotNull [] listChildren,
                                                               @NotNull IElementType rBracketType,
                                                               final @NotNull Condition<T> shouldAddToLastElement) {
      applyTrailingCommaStyle(ArrayUtil.getLastElement(listChildren), rBracketType, shouldAddToLastElement);
    }

    /**
     * Overload for lists in which any last element may take a trailing comma.
     */
    private <T extends JSElement> void applyTrailingCommaStyle(final T @NotNull [] listChildren, @NotNull IElementType rBracketType) {
      applyTrailingCommaStyle(ArrayUtil.getLastElement(listChildren), rBracketType, Conditions.alwaysTrue());
    }

    /**
     * Applies ENFORCE_TRAILING_COMMA to the element that ends a list; it does nothing when the
     * option is Keep or the element is null or out of range.
     */
    private <T extends JSElement> void applyTrailingCommaStyle(@Nullable T lastListElement,
                                                               @NotNull IElementType rBracketType,
                                                               @NotNull Condition<T> shouldAddToLastElement) {
      final TrailingCommaOption settingValue = languageSettings.ENFORCE_TRAILING_COMMA;
      if (settingValue == TrailingCommaOption.Keep) return;
      if (lastListElement == null || !containedInRange(lastListElement)) return;

      final PsiElement afterList = PsiTreeUtil.skipWhitespacesAndCommentsForward(lastListElement);
      // A list that ends beside a template-language fragment, either directly or one element
      // later, is left alone, because its real end cannot be seen.
      if (afterList instanceof OuterLanguageElement || afterList != null && PsiTreeUtil.skipWhitespacesAndCommentsForward(afterList) instanceof OuterLanguageElement) {
        return;
      }

      // Remove deletes only a comma directly after the last element, ignoring whitespace and
      // comments.
      if (settingValue == TrailingCommaOption.Remove) {
        if (isComma(afterList)) {
          deleteNode(afterList.getNode());
        }
      }
      else if (settingValue == TrailingCommaOption.WhenMultiline) {
        final PsiElement parent = lastListElement.getParent();
        if (parent == null) return;
        // The list counts as multiline when the node just before the closing bracket is whitespace
        // containing a newline.
        ASTNode rBracket = parent.getNode().findChildByType(rBracketType);
        ASTNode beforeBracketNode = rBracket != null ? rBracket.getTreePrev() : null;
        PsiElement whitespaceToCheck = beforeBracketNode != null ? beforeBracketNode.getPsi() : null;
        // For example, `[1, 2, ]` has whitespace without a newline before `]`, so its comma is
        // removed; `[1, 2,]` has the comma itself before `]`, so it is removed too.
        if (isComma(afterList)) {
          if (!isNewLineWS(whitespaceToCheck)) {
            deleteNode(afterList.getNode());
          }
        }
        else if (isNewLineWS(whitespaceToCheck) && shouldAddToLastElement.value(lastListElement)) {
          // For `[1,\n 2\n]`, the newline before `]` makes the list multiline, so a comma is added
          // after `2`.
          insertString(lastListElement.getTextRange().getEndOffset(), ",");
        }
      }
    }

    /**
     * Inserts at a pre-edit offset; the result range grows by the inserted length, with nothing
     * removed.
     */
    private void insertString(int offset, String result) {
      int actualOffset = myPostProcessorHelper.mapOffset(offset);

      myDocument.insertString(actualOffset, result);
      myPostProcessorHelper.updateResultRange(0, result.length());
    }

    /**
     * Removes the node's text through replaceRange, so the mapping and the result range stay in
     * step.
     */
    private void deleteNode(final ASTNode node) {
      TextRange range = node.getTextRange();
      replaceRange(range.getStartOffset(), range.getEndOffset(), "");
    }

    /**
     * Maps both ends before replacing, and records the old mapped length against the new length.
     */
    private void replaceRange(int start, int end, String result) {
      int mappedStart = myPostProcessorHelper.mapOffset(start);
      int mappedEnd = myPostProcessorHelper.mapOffset(end);

      myDocument.replaceString(mappedStart, mappedEnd, result);
      myPostProcessorHelper.updateResultRange(mappedEnd - mappedStart, result.length());
    }

    /**
     * Both ranges use pre-edit offsets, so the check stays correct after earlier edits in the same
     * walk.
     */
    private boolean containedInRange(@NotNull PsiElement element) {
      return myOriginalRange.contains(element.getTextRange());
    }

  }

  @Override
  @NotNull
  public PsiElement processElement(@NotNull PsiElement source, @NotNull CodeStyleSettings settings) {
    // Element entry point; processTextRange does the work.
    PsiElement result = PostFormatProcessorUtil.processElement(source, JSEnforceCodeStylePostProcessor::processTextRange);
    return result;
  }

  @Override
  @NotNull
  public TextRange processText(@NotNull PsiFile rootPsi, @NotNull TextRange range, @NotNull CodeStyleSettings settings) {
    // Text range entry point; processTextRange does the work and returns the adjusted range.
    TextRange result = PostFormatProcessorUtil.processText(rootPsi, range, JSEnforceCodeStylePostProcessor::processTextRange);
    return result;
  }

  @NotNull
  private static TextRange processTextRange(@NotNull PsiElement rootPsi, @NotNull TextRange range) {
    final JSLanguageDialect dialect = DialectDetector.languageDialectOfElement(rootPsi);
    if(dialect == null) return range;
    DialectOptionHolder holder = DialectDetector.INSTANCE.getOptionHolder(dialect, rootPsi);

    // Skips dialects that are none of JavaScript, TypeScript or ECMA4, as well as any dialect
    // without JS syntax.
    if(!holder.isJavaScript() && !holder.isTypeScript && !holder.isECMA4 || !holder.hasJSSyntax()) return range;

    // Embedded content inside an XML attribute value is left untouched
    if(rootPsi instanceof JSEmbeddedContent && rootPsi.getParent() instanceof XmlAttributeValue) return range;

    CodeStyleSettings settings = CodeStyle.getSettings(rootPsi.getContainingFile());
    HtmlCodeStyleSettings htmlSettings = settings.getCustomSettings(HtmlCodeStyleSettings.class);
    JSCodeStyleSettings languageSettings = settings.getCustomSettings(JSCodeStyleSettings.getSettingsClass(dialect));

    // When every option is off or set to Keep, no edit can happen, so the walk is skipped.
    if (!languageSettings.FORCE_QUOTE_STYlE &&
        !languageSettings.FORCE_SEMICOLON_STYLE &&
        !htmlSettings.HTML_ENFORCE_QUOTES &&
         languageSettings.ENFORCE_TRAILING_COMMA == TrailingCommaOption.Keep
    ) return range;

    final PsiDocumentManager psiDocumentManager = PsiDocumentManager.getInstance(rootPsi.getProject());
    final Document document = rootPsi.getContainingFile().getViewProvider().getDocument();
    if(document == null) return range;

    final MyVisitor visitor = new MyVisitor(rootPsi, range, settings, document, dialect);
    // Postponed PSI operations are flushed and the document is unblocked so it can be edited
    // directly; the commit after the walk brings the PSI back in line with the text.
    DocumentUtil.executeInBulk(document, () -> {
      psiDocumentManager.doPostponedOperationsAndUnblockDocument(document);
      rootPsi.accept(visitor);
      psiDocumentManager.commitDocument(document);
    });

    final TextRange resultRange = visitor.getResultRange();
    return resultRange;
  }

  /**
   * Null-safe, so callers can pass the result of a forward skip that found nothing.
   */
  private static boolean isComma(@Nullable PsiElement afterList) {
    return afterList != null && afterList.getNode().getElementType() == JSTokenTypes.COMMA;
  }

  /**
   * Only real whitespace counts; a comment before the bracket, even one containing a newline, does
   * not.
   */
  private static boolean isNewLineWS(@Nullable PsiElement possiblyWhitespace) {
    return possiblyWhitespace instanceof PsiWhiteSpace && possiblyWhitespace.getText().contains("\n");
  }

  /**
   * True for a spread expression that sits in the left side of a destructuring assignment.
   */
  private static boolean isDestructuringAssignmentRest(final @NotNull JSElement last) {
    return last instanceof JSSpreadExpression && JSDestructuringUtil.parentIsDestructuringAssignmentLHS(((JSExpression)last));
  }

  // A semicolon must stay if the next statement starts with a token that could join it to this one
  private static boolean isSafeToDeleteSemicolon(@NotNull PsiElement semicolon, @NotNull JSElement jsElement) {
    // Elements that are not statements, such as export assignments, can always lose their
    // semicolon.
    if (!(jsElement instanceof JSStatement)) return true;

    // A template-language fragment right before the semicolon could end in anything, so the
    // semicolon is kept.
    if(PsiTreeUtil.prevLeaf(semicolon) instanceof OuterLanguageElement) return false;

    final JSStatement statementToCheck;
    {
      JSStatement currentStatement = (JSStatement)jsElement;
      PsiElement parent = jsElement.getParent();
      // Climbs to the outermost enclosing statement below a block; in `if (c) x = 1;`, the
      // semicolon ends the inner statement, but the statement that follows comes after the if
      // statement.
      while(parent instanceof JSStatement && !(parent instanceof JSBlockStatement)) {
        currentStatement = (JSStatement)parent;
        parent = parent.getParent();
      }
      statementToCheck = currentStatement;
    }

    JSStatement nextStatement = ObjectUtils.tryCast(PsiTreeUtil.skipWhitespacesAndCommentsForward(statementToCheck), JSStatement.class);
    // When nothing or no statement follows, no join is possible.
    if (nextStatement == null) return true;

    final PsiElement firstLeaf = PsiTreeUtil.getDeepestFirst(nextStatement);
    // In `a = b;\n(c)()`, deleting the semicolon would make the text read as `b(c)()`, so a next
    // statement starting with any of these tokens blocks removal.
    return !possiblyAmbiguousTokens.contains(firstLeaf.getNode().getElementType());
  }

  /**
   * Tokens that can continue an expression on the line before: brackets, parentheses, `+`, `-`,
   * `/`, regular expression literals and backquotes.
   */
  private static final TokenSet possiblyAmbiguousTokens = TokenSet.create(
    LBRACKET, LPAR,
    PLUS, MINUS, DIV,
    REGEXP_LITERAL,
    BACKQUOTE
  );
}
