/*
 * Recognises AMD-style define and require calls and reads their arguments: the initializer
 * function, an optional name literal and an optional dependency array. Most checks run on AST
 * nodes or stubs as well as PSI, so they can be used while indexing. findReferencedModule resolves
 * a parameter fed by a require dependency to the module file. It then scans that file's top-level
 * calls for indexing data carrying the local-alias key, and returns either the named local symbol
 * or the function the initializer returns. findDefaultAmdModule instead reads the AMD module index
 * under the empty key for one file.
 */
package com.intellij.lang.javascript.frameworks.amd;

import com.intellij.extapi.psi.StubBasedPsiElementBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider;
import com.intellij.lang.javascript.StubIndexSupport;
import com.intellij.lang.javascript.frameworks.commonjs.CommonJSUtil;
import com.intellij.lang.javascript.index.JSIndexKeys;
import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSArrayLiteralExpression;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.impl.JSArgumentListImpl;
import com.intellij.lang.javascript.psi.impl.JSCallExpressionImpl;
import com.intellij.lang.javascript.psi.impl.JSLiteralExpressionImpl;
import com.intellij.lang.javascript.psi.impl.JSReferenceExpressionImpl;
import com.intellij.lang.javascript.psi.stubs.JSElementIndexingData;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSAmdPsiUtil {
  /**
   * Key into a call's indexing user strings. A non-empty value names a local symbol inside the
   * initializer, and an empty value means the module value is a function returned by the
   * initializer.
   */
  @ApiStatus.Internal
  public static final String DEFINE_CALL_LOCAL_ALIAS_KEY = "def";
  @ApiStatus.Internal
  public static final String AMD_MODULE_NAME_MARK = "amd";
  /**
   * Index key under which findDefaultAmdModule looks up a file's unnamed module.
   */
  @ApiStatus.Internal
  public static final String DEFAULT_FILE_MODULE_KEY = "";

  private static final TokenSet CALL_EXPRESSION_TOKEN_SET = TokenSet.create(JSElementTypes.CALL_EXPRESSION);

  /**
   * All source elements except expression statements, so the descendant search passes through
   * top-level expression statements to their calls but stops at other statements and declarations.
   */
  private static final TokenSet STOP_AT_WHEN_SEARCHING_DEFINE_TOKEN_SET = TokenSet.andNot(
    JSExtendedLanguagesTokenSetProvider.SOURCE_ELEMENTS, TokenSet.create(JSElementTypes.EXPRESSION_STATEMENT)
  );

  @Nullable
  public static PsiElement findReferencedModule(@NotNull JSParameter amdModuleParameter) {
    // Only a parameter initialized from a require dependency literal can be traced; any other
    // parameter yields null.
    JSLiteralExpression amdModuleReference = JSSymbolUtil.getParameterInitializationIfRequireArgument(amdModuleParameter);
    if (amdModuleReference == null) return null;
    final PsiReference[] references = amdModuleReference.getReferences();

    if (references.length == 0) {
      return null;
    }
    // Only the highest-priority resolve results are kept, and of those only JavaScript files are
    // scanned.
    Collection<PsiElement> modules = JSFileReferencesUtil.getMostPriorityModules(amdModuleParameter, references);

    for (PsiElement resolve : modules) {
      if (!(resolve instanceof JSFile)) continue;

      Collection<PsiElement> callExpressionStatements = JSStubBasedPsiTreeUtil.findDescendants(
        resolve, CALL_EXPRESSION_TOKEN_SET, STOP_AT_WHEN_SEARCHING_DEFINE_TOKEN_SET
      );
      for (final PsiElement callExpressionStatement : callExpressionStatements) {
        assert callExpressionStatement instanceof JSCallExpression;

        JSElementIndexingData data = ((JSCallExpression)callExpressionStatement).getIndexingData();
        final Map<String, String> implementedInterfacesList = data != null ? data.getUserStrings() : null;
        // A null at any step (no indexing data, no user strings, no key) skips this call.
        final String localAlias = implementedInterfacesList != null ? implementedInterfacesList.get(DEFINE_CALL_LOCAL_ALIAS_KEY) : null;

        if (localAlias != null) {
          Collection<PsiElement> descendants = JSStubBasedPsiTreeUtil.findDescendants(
            callExpressionStatement,
            JSElementTypes.FUNCTION_EXPRESSIONS,
            JSElementTypes.FUNCTION_EXPRESSIONS
          );
          // The stop set equals the search set, so functions nested inside the initializer are not
          // counted, and a call qualifies only with exactly one function expression.
          if (descendants.size() == 1) {
            PsiElement functionExpression = descendants.iterator().next();
            assert functionExpression instanceof JSFunctionExpression;

            if (!localAlias.isEmpty()) {
              return JSStubBasedPsiTreeUtil.resolveLocally(localAlias, functionExpression);
            } else {
              Collection<JSFunctionExpression> expressions =
                JSStubBasedPsiTreeUtil.findReturnedExpressions((JSFunctionExpression)functionExpression, JSFunctionExpression.class);
              // If the initializer returns no function expression, the scan moves on to the next
              // call.
              if (!expressions.isEmpty()) {
                return ContainerUtil.getFirstItem(expressions);
              }
            }
          }
        }
      }

    }

    return null;
  }

  public static boolean isDefineCall(@NotNull JSCallExpression node) {
    return isDefineCall(node.getNode());
  }

  /**
   * Accepts only an unqualified `define` or `require` reference whose arguments match a
   * module-initializer shape, so `obj.define(fn)` is rejected because it has a qualifier.
   */
  public static boolean isDefineCall(@NotNull ASTNode callNode) {
    ASTNode expression = JSCallExpressionImpl.getMethodExpression(callNode);
    if (expression != null && expression.getElementType() == JSElementTypes.REFERENCE_EXPRESSION 
        && JSReferenceExpressionImpl.getQualifierNode(expression) == null) {
      final String name = JSReferenceExpressionImpl.getReferenceName(expression);

      if ("define".equals(name) || "require".equals(name)) {
        return (getModuleInitializer(callNode) != null);
      }
    }

    return false;
  }

  @Nullable
  public static JSExpression getModuleInitializer(@NotNull JSCallExpression defineCall) {
    final ASTNode node = getModuleInitializer(defineCall.getNode());
    return node != null ? (JSExpression)node.getPsi() : null;
  }

  @Nullable
  private static ASTNode getModuleInitializer(@NotNull final ASTNode callExpressionNode) {
    final ASTNode argumentList = JSCallExpressionImpl.getArgumentList(callExpressionNode);
    if (argumentList == null) {
      return null;
    }

    // Accepted shapes are (fn), ("name", fn), ([deps], fn) and ("name", [deps], fn). Any other
    // count or order yields null, and the chosen argument must be a function expression, so
    // `define(["a"], "x")` gives null.
    final ASTNode[] arguments = JSArgumentListImpl.getArguments(argumentList);
    ASTNode candidate = null;

    if (arguments.length == 1) {
      candidate = arguments[0];
    }
    else if (arguments.length == 2 &&
             (arguments[0].getElementType() == JSElementTypes.ARRAY_LITERAL_EXPRESSION
              || JSLiteralExpressionImpl
                .isQuotedLiteral(arguments[0]))) {
      candidate = arguments[1];
    }
    else if (arguments.length == 3 &&
             JSLiteralExpressionImpl
               .isQuotedLiteral(arguments[0]) &&
             (arguments[1].getElementType() == JSElementTypes.ARRAY_LITERAL_EXPRESSION)) {
      candidate = arguments[2];
    }

    return (candidate != null && JSElementTypes.FUNCTION_EXPRESSIONS.contains(candidate.getElementType())) ? candidate : null;
  }

  @NotNull
  public static String unifyModuleName(@NotNull JSLiteralExpression literalExpression) {
    String s = literalExpression.getSignificantValue();
    // Falls back to the raw literal text when no significant value is available.
    return CommonJSUtil.unifyModuleName(s == null ? literalExpression.getText() : s);
  }

  @Nullable
  public static JSQualifiedName getNamespaceForAmdModuleElements(@NotNull final JSFunction initializer) {
    Pair<JSLiteralExpression, JSArrayLiteralExpression> requireArguments = getRequireArguments(initializer);
    if (requireArguments != null) {
      // Without a name literal the namespace is "exports". For example, `define("a/b", [...], fn)`
      // gives the unified form of "a/b".
      String name = requireArguments.first != null ? unifyModuleName(requireArguments.first) : "exports";
      return JSQualifiedNameImpl.create(name, null);
    }

    return null;
  }

  @Nullable
  public static String getNamespaceFromExplicitModuleName(@NotNull JSCallExpression defineCall) {
    final JSLiteralExpression explicitName = getExplicitModuleNameLiteral(defineCall);
    if (explicitName != null) {
      return  unifyModuleName(explicitName);
    }

    return null;
  }

  @Nullable
  public static String getExplicitModuleName(@NotNull JSCallExpression defineCall) {
    final String name = getNamespaceFromExplicitModuleName(defineCall);
    // Removes a leading "module:" from the unified name when present.
    return (name != null) ? StringUtil.trimStart(name, "module:") : null;
  }

  @Nullable
  private static JSLiteralExpression getExplicitModuleNameLiteral(@NotNull JSCallExpression defineCall) {
    assert defineCall instanceof StubBasedPsiElementBase;

    // With a stub, the first child stub is used as the first argument, so the name can be read
    // from the stub tree; otherwise the PSI arguments are read.
    final StubElement<?> stub = ((StubBasedPsiElementBase) defineCall).getStub();

    JSLiteralExpression explicitName = null;

    if (stub == null) {
      final JSExpression[] arguments = defineCall.getArguments();
      // Reads the first argument, so the call must have at least one.
      if (arguments[0] instanceof JSLiteralExpression) {
        explicitName = (JSLiteralExpression)arguments[0];
      }
    }
    else {
      final List<StubElement<?>> stubs = stub.getChildrenStubs();
      if (!stubs.isEmpty()) {
        final StubElement<?> firstChild = stubs.get(0);
        final PsiElement psi = firstChild.getPsi();

        if (psi instanceof JSLiteralExpression) {
          explicitName = (JSLiteralExpression)psi;
        }
      }
    }

    return explicitName;
  }

  @Nullable
  public static Pair<JSLiteralExpression, JSArrayLiteralExpression> getRequireArguments(@NotNull final JSFunction function) {
    PsiElement parent = function.getParent();
    // The function must be a direct argument of a define call for a result to be returned.
    PsiElement grandParent = parent instanceof JSArgumentList ? parent.getParent() : null;
    if (grandParent instanceof JSCallExpression && isDefineCall((JSCallExpression)grandParent)) {
      JSLiteralExpression moduleName = null;
      JSArrayLiteralExpression deps = null;

      JSExpression[] arguments = ((JSCallExpression)grandParent).getArguments();
      if (arguments[0] instanceof JSLiteralExpression) {
        moduleName = (JSLiteralExpression)arguments[0];
      }

      // `define("n", ["a"], fn)` gives ("n", [a]), `define(["a"], fn)` gives (null, [a]), and
      // `define(fn)` or `define("n", fn)` leave the dependencies null.
      if (moduleName == null && arguments[0] instanceof JSArrayLiteralExpression) {
        deps = (JSArrayLiteralExpression)arguments[0];
      }
      else if (moduleName != null && arguments[1] instanceof JSArrayLiteralExpression) {
        deps = (JSArrayLiteralExpression)arguments[1];
      }

      return Pair.create(moduleName, deps);
    }

    return null;
  }

  public static boolean isWithinAmdModule(@NotNull PsiElement element) {
    JSCallExpression callExpression = PsiTreeUtil.getContextOfType(element, JSCallExpression.class);
    // Walks outward through the enclosing calls by context and returns true at the first define
    // call.
    while (callExpression != null) {
      if (callExpression.isDefineCall()) return true;
      callExpression = PsiTreeUtil.getContextOfType(callExpression, JSCallExpression.class);
    }
    return false;
  }

  @Nullable
  public static JSFunctionExpression findDefaultAmdModule(@NotNull  JSFile file) {
    // Looks up the AMD module index under the empty key, restricted to this file, and returns the
    // first hit or null.
    Collection<JSFunctionExpression> elements = StubIndexSupport.getInstance().getElements(JSIndexKeys.JS_AMD_MODULES_INDEX_KEY,
                                                                                                  DEFAULT_FILE_MODULE_KEY, file.getProject(),
                                                                                                  GlobalSearchScope.fileScope(file),
                                                                                                  JSFunctionExpression.class);
    return ContainerUtil.getFirstItem(elements);
  }
}
