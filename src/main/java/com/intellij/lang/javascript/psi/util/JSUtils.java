/*
 * Helpers for JavaScript and TypeScript PSI: they find where new code can be inserted, locate
 * script content inside HTML or XML files, and decide implicit access and class membership. They
 * also collect equivalent expression occurrences, walk through parentheses and call chains, and
 * classify statements, names and operators. findStatementAnchor relies on findSourceAnchor and
 * findScriptTagContent. findExpressionOccurrences drives a recursive walk that combines PSI
 * equivalence with quoted-literal comparison. Every method is static; the only shared state is the
 * logger and a lazily built token set.
 */
package com.intellij.lang.javascript.psi.util;

import com.intellij.codeInsight.PsiEquivalenceUtil;
import com.intellij.codeInsight.completion.CompletionUtilCoreImpl;
import com.intellij.codeInsight.highlighting.ReadWriteAccessDetector;
import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSElementTypesImpl;
import com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.findUsages.JSReadWriteAccessDetector;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSBreakStatement;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSCaseClause;
import com.intellij.lang.javascript.psi.JSContinueStatement;
import com.intellij.lang.javascript.psi.JSDoWhileStatement;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSEmptyStatement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionCodeFragment;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExitPoint;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSIfStatement;
import com.intellij.lang.javascript.psi.JSLabeledStatement;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSLoopStatement;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSParenthesizedExpression;
import com.intellij.lang.javascript.psi.JSPrefixExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSReturnStatement;
import com.intellij.lang.javascript.psi.JSSourceElement;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSSwitchStatement;
import com.intellij.lang.javascript.psi.JSTryStatement;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.JSVariableDeclaringScope;
import com.intellij.lang.javascript.psi.ecma6.ES6Decorator;
import com.intellij.lang.javascript.psi.ecma6.JSStringTemplateExpression;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImportStatement;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptObjectType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeMember;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypePredicate;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSPackage;
import com.intellij.lang.javascript.psi.ecmal4.JSPackageStatement;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.stubs.JSImplicitPrototypeElement;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlDocument;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.ObjectUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSUtils {
  public static final String DUMMY_FILE_NAME_PREFIX = "dummy.";
  private static final Logger LOG = Logger.getInstance(JSUtils.class);

  /**
   * A null file gives false; otherwise the file type must be in the dialect detector's set of
   * JavaScript file types.
   */
  public static boolean isJavaScriptFile(final PsiFile file) {
    return file != null && DialectDetector.JAVASCRIPT_FILE_TYPES.contains(file.getFileType());
  }

  /**
   * Climbs from functionAnchor to the ancestor that is a direct child of scope. If no ancestor has
   * scope as its parent, the climb ends at null, and that null becomes the anchor passed on. A
   * property anchor is widened to its doc comment, so inserted code lands above the documentation
   * instead of between it and the property. When scope is a function body and
   * shouldPlaceAtScopeStart is set, the first statement left after skipping is returned directly.
   * Otherwise the dialect handler of functionAnchor has the last word.
   */
  @Nullable
  public static PsiElement findFunctionAnchor(@Nullable final PsiElement scope,
                                              @Nullable final PsiElement functionAnchor, boolean shouldPlaceAtScopeStart) {
    if (scope == null || functionAnchor == null) return null;
    PsiElement anchor = functionAnchor;
    PsiElement go = anchor;
    while (go != null && go.getParent() != scope) {
      go = go.getParent();
    }
    anchor = go;
    if (anchor instanceof JSProperty) {
      final PsiElement docComment = JSDocumentationUtils.findDocComment(anchor);
      if (docComment != null) anchor = docComment;
    }
    PsiElement parent = scope.getParent();

    if (parent instanceof JSFunction && shouldPlaceAtScopeStart) {
      // skip leading variable statements, whitespace and comments of the function body
      PsiElement child = JSPsiImplUtils.findFirstFunctionStatement((JSFunction)parent);

      while (
        child instanceof JSVarStatement && !PsiTreeUtil.isAncestor(child, (JSFunction)parent, true) ||
        child instanceof PsiWhiteSpace ||
        child instanceof PsiComment
      ) {
        child = child.getNextSibling();
      }

      // If the skip loop runs past the last child, nothing is returned here and the general anchor
      // path below is used instead.
      if (child != null) {
        return child;
      }
    }

    // From here on the dialect handler receives scope itself as the container, not the function
    // that owns it.
    parent = scope;

    return JSDialectSpecificHandlersFactory.forElement(functionAnchor).adjustFunctionAnchor(anchor, parent, functionAnchor);
  }

  /**
   * Uses the non-PSI-based search, so the anchor starts from the nearest enclosing JSStatement.
   */
  public static PsiElement findStatementAnchor(@Nullable PsiElement referenceExpression) {
    return findStatementAnchor(referenceExpression, false);
  }

  /**
   * Finds the statement before which code can be inserted for a use at referenceExpression. It
   * starts from the enclosing statement, or from findSourceAnchor when usePsiBased is set; class
   * members count as anchors only in ActionScript. The start is then lifted out of constructs that
   * must stay whole, and the dialect handler may substitute another element. Returns null for a
   * null input or when the start is a package statement.
   */
  @Nullable
  public static PsiElement findStatementAnchor(@Nullable PsiElement referenceExpression, boolean usePsiBased) {
    if (referenceExpression == null) return null;
    JSSourceElement statement = usePsiBased ? JSUtils.findSourceAnchor(referenceExpression, DialectDetector.isActionScript(referenceExpression))
                                            : PsiTreeUtil.getParentOfType(referenceExpression, JSStatement.class);
    // Code is never inserted directly before a package statement, so no anchor is offered.
    if (statement instanceof JSPackageStatement) {
      return null;
    }
    // A var statement whose parent declares variables is replaced by that parent, so insertion
    // happens outside the declaring construct.
    if (statement instanceof JSVarStatement) {
      PsiElement parent = statement.getParent();
      if (parent instanceof JSVariableDeclaringScope) statement = (JSSourceElement)parent;
    }
    // A block that is the body of a loop, if or try is replaced by the owning statement. Inserting
    // inside the block would put the new code in the branch or loop body rather than before the
    // construct.
    if (statement instanceof JSBlockStatement) {
      final PsiElement parent = statement.getParent();
      if (parent instanceof JSLoopStatement || parent instanceof JSIfStatement || parent instanceof JSTryStatement) {
        statement = (JSSourceElement)parent;
      }
    }

    // A labelled loop is lifted to its label, so inserted code does not separate the label from
    // the loop it names.
    if (statement instanceof JSLoopStatement) {
      final PsiElement parent = statement.getParent();
      if (parent instanceof JSLabeledStatement) {
        statement = (JSSourceElement)parent;
      }
    }

    final PsiElement resultingStatement =
      JSDialectSpecificHandlersFactory.forElement(referenceExpression).adjustStatementAnchor(statement, referenceExpression);

    // Only when the dialect handler kept the same element: for a reference inside an XML attribute
    // value, the script tag content, if found, replaces the statement as the anchor.
    if (resultingStatement == statement) {
      final PsiFile file = referenceExpression.getContainingFile();
      if (file instanceof XmlFile && PsiTreeUtil.getParentOfType(referenceExpression, XmlAttributeValue.class) != null) {
        final PsiElement anchor = findScriptTagContent((XmlFile)file);
        if (anchor != null) return anchor;
      }
      return statement;
    }
    else {
      return resultingStatement;
    }
  }

  /**
   * Search order: script tags directly under each head tag; if at least one head exists but none
   * has script content, the search stops with null. With no head, script tags directly under an
   * html root are tried, then top-level script tags of the document. The first script tag that
   * holds embedded JavaScript content wins; script tags without such content are skipped.
   */
  @Nullable
  public static JSEmbeddedContent findScriptTagContent(final @NotNull XmlFile file) {
    // For template-language files the HTML structure lives in the template data language's tree,
    // so the search runs there.
    final XmlFile xmlFile = getRootXmlFile(file);
    final XmlTag rootTag = xmlFile.getRootTag();
    if (rootTag == null) {
      return null;
    }

    final XmlTag[] headSubTags = rootTag.findSubTags("head");
    for (XmlTag headSubTag : headSubTags) {
      final JSEmbeddedContent res = findScriptTagWithEmbeddedContent(headSubTag);
      if (res != null) return res;
    }
    if (headSubTags.length > 0) return null;
    if ("html".equals(rootTag.getName())) {
      //html without head
      final JSEmbeddedContent res = findScriptTagWithEmbeddedContent(rootTag);
      if (res != null) return res;
    }

    final XmlDocument document = xmlFile.getDocument();
    if (document == null) {
      return null;
    }
    final XmlTag[] tags = PsiTreeUtil.getChildrenOfType(document, XmlTag.class);
    if (tags != null) {
      for (final XmlTag tag : tags) {
        if ("script".equals(tag.getLocalName())) {
          final JSEmbeddedContent res = PsiTreeUtil.getChildOfType(tag, JSEmbeddedContent.class);
          if (res != null) return res;
        }
      }
    }
    return null;
  }

  /**
   * Returns the template data language's PSI when the view provider is a template one and that PSI
   * is XML; in every other case the given file comes back unchanged.
   */
  private static @NotNull XmlFile getRootXmlFile(final @NotNull XmlFile file) {
    XmlFile xmlFile = file;
    if (xmlFile.getViewProvider() instanceof TemplateLanguageFileViewProvider) {
      TemplateLanguageFileViewProvider viewProvider = (TemplateLanguageFileViewProvider)xmlFile.getViewProvider();
      final var dataFile = viewProvider.getPsi(viewProvider.getTemplateDataLanguage());
      if (dataFile instanceof XmlFile) xmlFile = (XmlFile)dataFile;
    }
    return xmlFile;
  }

  /**
   * Looks only at direct script subtags of the given tag, in document order, returning the first
   * one's embedded JavaScript child.
   */
  private static @Nullable JSEmbeddedContent findScriptTagWithEmbeddedContent(final @NotNull XmlTag tag) {
    final XmlTag[] scriptTags = tag.findSubTags("script");
    for (final XmlTag scriptTag : scriptTags) {
      final JSEmbeddedContent res = PsiTreeUtil.getChildOfType(scriptTag, JSEmbeddedContent.class);
      if (res != null) return res;
    }
    return null;
  }

  /**
   * Walks strictly up from expression to the nearest source element. A statement is returned
   * unless it is a class member and acceptMembers is false. Expressions and rejected members
   * restart the climb from their own position, so the result is the nearest acceptable statement
   * or a non-expression source element. Null comes back when no source element encloses the input.
   */
  @Nullable
  public static JSSourceElement findSourceAnchor(final PsiElement expression, final boolean acceptMembers) {
    final JSSourceElement statement = PsiTreeUtil.getParentOfType(expression, JSSourceElement.class, true);

    if (statement instanceof JSStatement && (acceptMembers || !isMember(statement))) {
      return statement;
    }

    if (statement instanceof JSExpression || (!acceptMembers && isMember(statement))) {
      return findSourceAnchor(statement, acceptMembers);
    }
    return statement;
  }

  /**
   * Default access for an element without an explicit modifier. No context gives PACKAGE_LOCAL,
   * and interface members are PUBLIC. In TypeScript, declarations under implicit export are
   * PUBLIC: in a file that is not a CommonJS module, or in a context with implicit export for
   * declarations. Those inside a TypeScript module, with no closer attribute-list owner, are
   * PRIVATE. Otherwise ECMAScript 4 dialects give PACKAGE_LOCAL and all others PUBLIC.
   */
  public static @NotNull JSAttributeList.AccessType getImplicitAccessType(@NotNull PsiElement element) {
    PsiElement context = element.getContext();

    if (context == null) return JSAttributeList.AccessType.PACKAGE_LOCAL;

    if (context instanceof JSClass && ((JSClass)context).isInterface()) {
      return JSAttributeList.AccessType.PUBLIC;
    }

    DialectOptionHolder dialect = DialectDetector.dialectOfElement(element);
    final boolean isTypeScript = dialect != null && dialect.isTypeScript;
    if (isTypeScript) {
      if (TypeScriptModule.isImplicitExportAvailable(element) &&
          (context instanceof JSFile && !((JSFile)context).isCommonJSModule() || TypeScriptPsiUtil.hasImplicitExportForDeclarations(context))) {
        return JSAttributeList.AccessType.PUBLIC;
      }

      // The search includes context itself and stops at the first attribute-list owner, so only
      // the nearest owner decides the PRIVATE case.
      JSAttributeListOwner firstAttributeListParent = PsiTreeUtil.getContextOfType(context, JSAttributeListOwner.class, false);
      if (firstAttributeListParent instanceof TypeScriptModule) return JSAttributeList.AccessType.PRIVATE;
    }

    return dialect != null && dialect.isECMA4 ? JSAttributeList.AccessType.PACKAGE_LOCAL : JSAttributeList.AccessType.PUBLIC;
  }

  @Contract("null->false")
  public static boolean isMember(@Nullable PsiElement methodOrField) {
    return getMemberContainingClass(methodOrField) != null;
  }

  /**
   * The containing class is found by climbing contexts, with a rule for each member kind. A
   * variable goes up two levels (through its declaring statement); a function skips an expression
   * code fragment wrapper. A parameter counts only as a TypeScript constructor's field parameter.
   * A file context maps to its XML-backed class, and an object type literal maps to its own
   * context. Anything that is not a JSClass in the end gives null.
   */
  @Contract("null->null")
  public static JSClass getMemberContainingClass(@Nullable PsiElement methodOrField) {
    PsiElement clazz = null;

    if (methodOrField instanceof JSFunction) {
      clazz = methodOrField.getContext();
      if (clazz instanceof JSExpressionCodeFragment) clazz = clazz.getContext();
    } else if (methodOrField instanceof JSParameter) {
      final JSParameter parameter = (JSParameter) methodOrField;

      if (TypeScriptPsiUtil.isFieldParameter(parameter)) {
        final JSFunction function = parameter.getDeclaringFunction();
        if (function instanceof TypeScriptFunction && function.isConstructor()) {
          clazz = function.getContext();
        }
      }
    } else if (methodOrField instanceof JSVariable) {
      PsiElement maybeClass = methodOrField.getContext();
      clazz = maybeClass == null ? null : maybeClass.getContext();
    } else if (methodOrField instanceof JSVarStatement) {
      clazz = methodOrField.getContext();
    } else if (methodOrField instanceof JSField) {
      clazz = methodOrField.getContext();
    } else if (methodOrField instanceof JSImplicitPrototypeElement) {
      clazz = methodOrField.getContext();
    } else if (methodOrField instanceof TypeScriptTypeMember) {
      clazz = methodOrField.getContext();
    }

    if (clazz instanceof JSFile) {
      clazz = JSResolveUtil.getXmlBackedClass((JSFile)clazz);
    }
    if (clazz instanceof TypeScriptObjectType) {
      clazz = clazz.getContext();
    }
    return clazz instanceof JSClass ? (JSClass)clazz : null;
  }

  /**
   * Non-null only for a call's argument list whose callee is a reference. For foo.bar(x) given the
   * list (x), it returns foo.bar; a callee such as (f)() gives null.
   */
  @Nullable
  public static JSReferenceExpression getMethodNameIfInsideCall(@Nullable PsiElement element) {
    if (element instanceof JSArgumentList) {
      PsiElement parent = element.getParent();
      if (parent instanceof JSCallExpression) {
        JSExpression methodExpression = ((JSCallExpression) parent).getMethodExpression();
        if (methodExpression instanceof JSReferenceExpression) return (JSReferenceExpression) methodExpression;
      }
    }
    return null;
  }

  /**
   * The argument must sit directly in an argument list whose parent is a call; the argument list
   * itself or a nested sub-expression gives null.
   */
  @Nullable
  public static JSCallExpression findCallExprByArg(@Nullable PsiElement arg) {
    PsiElement argList = arg != null ? arg.getParent() : null;
    return argList instanceof JSArgumentList
           ? ObjectUtils.tryCast(argList.getParent(), JSCallExpression.class)
           : null;
  }

  /**
   * Follows qualifiers back through chained calls to the first reference. For a().b().c, the
   * qualifier of c is the call a().b(), so the walk moves to a().b; its qualifier a() is a call,
   * so it moves to a. The qualifier of a is not a call, so a is returned. The walk stops early at
   * a call whose callee is not a reference. The argument must not be null.
   */
  public static JSReferenceExpression findRefExprThatStartCallChaining(JSReferenceExpression referenceExpression) {
    JSReferenceExpression current = referenceExpression;
    JSExpression ref;

    while ((ref = current.getQualifier()) instanceof JSCallExpression)  {
      final JSExpression methodExpression = ((JSCallExpression)ref).getMethodExpression();
      if (methodExpression instanceof JSReferenceExpression) current = (JSReferenceExpression)methodExpression;
      else break;
    }

    return current;
  }

  /**
   * Strips every layer, so ((x)) gives x; a parenthesized expression with no inner expression
   * yields null.
   */
  @Nullable
  public static JSExpression unparenthesize(@Nullable JSExpression expr) {
    while (expr instanceof JSParenthesizedExpression) expr = ((JSParenthesizedExpression)expr).getInnerExpression();
    return expr;
  }

  /**
   * The opposite of unparenthesize: climbs to the outermost enclosing parentheses, so for ((x))
   * given x it returns the outer group, and x itself when unwrapped.
   */
  public static @NotNull JSExpression getTopmostParenthesizedOrSelf(@NotNull JSExpression node) {
    PsiElement parent = node.getParent();

    while (parent instanceof JSParenthesizedExpression) {
      node = (JSParenthesizedExpression)parent;
      parent = parent.getParent();
    }

    return node;
  }

  /**
   * Returns the first ancestor that is not a parenthesized expression, so for x in (x) + 1 it
   * yields the binary expression.
   */
  @Nullable
  public static PsiElement getParentSkipParentheses(@Nullable PsiElement element) {
    return PsiTreeUtil.skipParentsOfType(element, JSParenthesizedExpression.class);
  }

  /**
   * A pair carrying a text range stands for part of an expression, so only that expression is
   * returned without searching. Otherwise the unparenthesized expression is matched across scope
   * by the recursive walk.
   */
  public static JSExpression[] findExpressionOccurrences(@NotNull PsiElement scope, @Nullable Pair<JSExpression, TextRange> expr,
                                                         boolean visitInnerFunctions) {
    if (expr == null) return JSExpression.EMPTY_ARRAY;
    if (expr.second != null)  {
      return new JSExpression[]{expr.first};
    }

    List<JSExpression> array = new ArrayList<>();
    JSExpression exprToLookOccurrences = unparenthesize(expr.first);

    addExpressionOccurrences(exprToLookOccurrences, array, scope, visitInnerFunctions);
    return array.toArray(JSExpression.EMPTY_ARRAY);
  }

  /**
   * Depth-first walk over scope's children. Type declarations and type predicates are never
   * searched. Each expression child is compared without its parentheses; a match is recorded and
   * not descended into, and non-matches are searched recursively.
   */
  private static void addExpressionOccurrences(@Nullable JSExpression expr,
                                               @NotNull List<JSExpression> array,
                                               @NotNull PsiElement scope,
                                               boolean visitInnerFunctions) {
    if (expr == null) return;
    if (scope instanceof TypeScriptTypePredicate) return;

    PsiElement[] children = scope.getChildren();
    for (PsiElement _child : children) {
      if (_child instanceof JSTypeDeclaration) continue;

      PsiElement child = _child instanceof JSExpression ? unparenthesize((JSExpression)_child) : _child;

      if (child == null) continue;

      if (child instanceof JSExpression) {
        // Quoted string literals match by value first, so 'a' and "a" count as the same, then
        // general PSI equivalence is tried.
        boolean add = stringLiteralsEquivalent((JSExpression)child, expr) ||
                      PsiEquivalenceUtil.areEquivalent(child, expr, null, null);
        // The original expression is always kept. Other matches are dropped if they are a self
        // reference within scope, or if they are not read accesses such as an assignment target,
        // unless the searched expression is itself a self reference.
        if (add && child != expr) {
          add = !JSResolveUtil.isSelfReference(scope, child);
          add &= JSReadWriteAccessDetector.ourInstance
                   .getExpressionAccess(child) == ReadWriteAccessDetector.Access.Read ||
                 JSResolveUtil.isSelfReference(expr);
        }


        // Any operand of delete is rejected, since it is not a plain read of the value.
        add &= !(scope instanceof JSPrefixExpression) ||
               ((JSPrefixExpression)scope).getOperationSign() != JSTokenTypes.DELETE_KEYWORD;

        if (add && child instanceof JSParenthesizedExpression) {
          if ((scope instanceof JSPrefixExpression && (((JSPrefixExpression)scope).getOperationSign() == JSTokenTypes.DELETE_KEYWORD ||
                                                       ((JSPrefixExpression)scope).getOperationSign() == JSTokenTypes.TYPEOF_KEYWORD)) ||
              scope instanceof JSNewExpression ||
              scope instanceof JSCaseClause ||
              scope instanceof JSReturnStatement ||
              scope instanceof JSBinaryExpression && ((JSBinaryExpression)scope).getOperationSign() == JSTokenTypes.INSTANCEOF_KEYWORD) {
            add = false;
          }
        }

        if (add) {
          // Recorded with all its enclosing parentheses, so replacing the occurrence also replaces
          // its wrapping.
          array.add(JSUtils.getTopmostParenthesizedOrSelf((JSExpression) child));
          continue;
        }
      }

      // Function expressions are entered only when visitInnerFunctions is set or when they are
      // shorthand arrow functions. Occurrences inside other nested functions are left out.
      if (visitInnerFunctions || !(child instanceof JSFunctionExpression) || ((JSFunctionExpression)child).isShorthandArrowFunction()) {
        addExpressionOccurrences(expr, array, child, visitInnerFunctions);
      }
    }
  }

  /**
   * Both sides must be quoted literals; a template with substitutions never matches, since its
   * value is not fixed. Without substitutions, `a` and 'a' compare equal by string value.
   */
  private static boolean stringLiteralsEquivalent(@NotNull JSExpression l, @NotNull JSExpression r) {
    if (l instanceof JSLiteralExpression && r instanceof JSLiteralExpression
        && ((JSLiteralExpression)l).isQuotedLiteral() && ((JSLiteralExpression)r).isQuotedLiteral()) {
      if ((l instanceof JSStringTemplateExpression && ((JSStringTemplateExpression)l).getArguments().length != 0) ||
          (r instanceof JSStringTemplateExpression && ((JSStringTemplateExpression)r).getArguments().length != 0)) {
        return false;
      }
      return StringUtil.equals(((JSLiteralExpression)l).getStringValue(), ((JSLiteralExpression)r).getStringValue());
    }
    return false;
  }

  public static @NotNull String getConfigJavaScriptDirPath() {
    // The IDE configuration directory plus a javascript subdirectory.
    return PathManager.getConfigPath() + File.separatorChar + "javascript";
  }

  public static @NotNull String getExtLibsDirPath() {
    // The extLibs subdirectory under the JavaScript configuration directory.
    return getConfigJavaScriptDirPath() + File.separatorChar + "extLibs";
  }


  /**
   * True only for functions, classes, TypeScript modules, package statements and packages.
   */
  public static boolean isScopeOwner(final @NotNull PsiElement element) {
    return element instanceof JSFunction ||
           element instanceof JSClass ||
           element instanceof TypeScriptModule ||
           element instanceof JSPackageStatement ||
           element instanceof JSPackage;
  }

  public static boolean isLineBreakWhiteSpace(PsiElement element) {
    // Whitespace only; comments and other tokens give false even if they span lines.
    return element instanceof PsiWhiteSpace && StringUtil.containsLineBreak(element.getText());
  }

  /**
   * Nested holder so the token set is built on first use of getAttributeList, not when this class
   * loads.
   */
  private static final class Holder {
    /**
     * The attribute-list search stops at any source element or an opening brace, so lists
     * belonging to nested elements or bodies are not picked up.
     */
    private static final TokenSet ATTRIBUTE_LIST_STOP_AT =
      TokenSet.orSet(JSExtendedLanguagesTokenSetProvider.SOURCE_ELEMENTS, TokenSet.create(JSTokenTypes.LBRACE));
  }

  @Nullable
  public static JSAttributeList getAttributeList(final @NotNull StubBasedPsiElementBase<?> elementBase) {
    return (JSAttributeList) JSStubBasedPsiTreeUtil.getStubOrPsiChild(elementBase, JSElementTypesImpl.ATTRIBUTE_LISTS, Holder.ATTRIBUTE_LIST_STOP_AT);
  }

  public static boolean statementRequiresSemicolon(final @NotNull JSStatement node) {
    // Var statements need a semicolon except where their parent is an enum or a variable-declaring
    // scope.
    if (node instanceof JSVarStatement) {
      return !varStatementForbidsSemicolon(node);
    }

    return node instanceof JSExpressionStatement ||
           node instanceof JSBreakStatement ||
           node instanceof JSContinueStatement ||
           node instanceof JSFunctionExitPoint ||
           node instanceof JSDoWhileStatement ||
           node instanceof JSEmptyStatement ||
           node instanceof TypeScriptImportStatement;
  }

  /**
   *
   * @return true if the statement never requires a semicolon at the end
   */
  public static boolean statementNeverRequiresSemicolon(final @NotNull JSStatement node) {
    // Not the negation of statementRequiresSemicolon: statement kinds in neither set fall in
    // between, and var statements move between the two sets depending on their parent.
    return node instanceof JSIfStatement ||
           node instanceof JSSwitchStatement ||
           node instanceof JSBlockStatement ||
           node instanceof JSPackageStatement ||
           node instanceof JSLoopStatement ||
           varStatementForbidsSemicolon(node);
  }

  /**
   * Shared by both semicolon checks, so a var statement is never placed in both sets at once.
   */
  private static boolean varStatementForbidsSemicolon(final @NotNull JSStatement node) {
    PsiElement parent = node.getParent();
    return parent instanceof TypeScriptEnum || parent instanceof JSVariableDeclaringScope;
  }

  /**
   * Accepts Java-style identifiers and the same with a single leading #, so #count passes and a
   * lone # is rejected by the length check.
   */
  public static boolean isIdentifierNameOrPrivateIdentifier(final @NotNull String name) {
    return StringUtil.isJavaIdentifier(name) ||
           name.length() >= 2 && name.charAt(0) == '#' && StringUtil.isJavaIdentifier(name.substring(1));
  }

  /**
   * Only qualified named elements can answer; anything else, including null, is false.
   */
  @Contract("null -> false")
  public static boolean isPrivateSharpItem(@Nullable PsiElement place) {
    if (!(place instanceof JSQualifiedNamedElement)) return false;
    return ((JSQualifiedNamedElement)place).isPrivateName();
  }

  /**
   * Checks the token type of the reference's name element, so #x gives true and a plain x gives
   * false; a reference without a name element gives false.
   */
  @Contract("null -> false")
  public static boolean isPrivateNameReference(@Nullable PsiElement place) {
    if (!(place instanceof JSReferenceExpression)) return false;
    final PsiElement nameElement = ((JSReferenceExpression)place).getReferenceNameElement();
    if (nameElement == null) return false;
    return nameElement.getNode().getElementType() == JSTokenTypes.PRIVATE_IDENTIFIER;
  }

  /**
   * Matches the #x in obj brand check: an unqualified private-name reference that is the left
   * operand of an in expression.
   */
  public static boolean isPrivateBrandCheckReference(@NotNull JSReferenceExpression memberReference) {
    JSExpression qualifier = memberReference.getQualifier();
    if (qualifier != null) return false;
    if (!isPrivateNameReference(memberReference)) return false;
    final PsiElement parent = memberReference.getParent();
    return parent instanceof JSBinaryExpression &&
           ((JSBinaryExpression)parent).getOperationSign() == JSTokenTypes.IN_KEYWORD &&
           ((JSBinaryExpression)parent).getLOperand() == memberReference;
  }

  /**
   * Logs an error and returns null when the argument is not a brand-check reference. Otherwise it
   * returns the right operand, obj in #x in obj, which can be null in incomplete code.
   */
  @Nullable
  public static JSExpression getPrivateBrandCheckRhsByLhs(@NotNull JSReferenceExpression lhsPrivateName) {
    if (!isPrivateBrandCheckReference(lhsPrivateName)) {
      LOG.error("Not private member reference: " + lhsPrivateName);
      return null;
    }
    return ((JSBinaryExpression)lhsPrivateName.getParent()).getROperand();
  }

  public static boolean isDecoratorAccessContext(@Nullable PsiElement place) {
    if (!(place instanceof JSReferenceExpression)) return false;
    return place.getParent() instanceof ES6Decorator;
  }

  /**
   * Identical references, including both null, are equal; one null is not. Otherwise both are
   * mapped to their original elements, so an element from a completion copy matches its original.
   */
  public static boolean areElementsEquivalent(@Nullable PsiElement e1, @Nullable PsiElement e2) {
    if (e1 == e2) {
      return true;
    }
    if (e1 == null || e2 == null) {
      return false;
    }
    return CompletionUtilCoreImpl.getOriginalElement(e2) == CompletionUtilCoreImpl.getOriginalElement(e1);
  }

  public static boolean isNullishOrORAssignment(JSAssignmentExpression assignment) {
    // True for ??= and ||= only; an assignment with no operator node gives false.
    @Nullable ASTNode node = assignment.getOperationNode();
    return node != null && (node.getElementType() == JSTokenTypes.QUEST_QUEST_EQ || node.getElementType() == JSTokenTypes.OR_OR_EQ);
  }
}
