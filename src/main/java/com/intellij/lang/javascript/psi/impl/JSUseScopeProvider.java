/*
 * Finds the PSI element that bounds where a JavaScript, TypeScript or ActionScript named
 * declaration can be referenced, and turns it into a search scope. findUseScope sends ActionScript
 * to its own provider and otherwise asks getUseScopeElement, which handles exports, parameters,
 * implicit, block-scoped and other variables, and block-scoped classes, then falls back to
 * climbing the context chain through getLexicalScope. A null element means no local bound is
 * known, so the declaration's default use scope is used. The class holds no state beyond the
 * SCOPE_TYPES array it reads and copies.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.actionscript.psi.ActionScriptUseScopeProvider;
import com.intellij.lang.ecmascript6.psi.ES6Class;
import com.intellij.lang.ecmascript6.psi.ES6ExportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.psi.ES6ExportedDefaultBinding;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifierAlias;
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.lang.ecmascript6.psi.JSExportAssignment;
import com.intellij.lang.ecmascript6.resolve.ES6ImportHandler;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSBoundNameOwner;
import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSExecutionScope;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionDeclaration;
import com.intellij.lang.javascript.psi.JSFunctionProperty;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSSwitchStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.JSVariableDeclaringScope;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImportStatement;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSPackage;
import com.intellij.lang.javascript.psi.ecmal4.JSPackageStatement;
import com.intellij.lang.javascript.psi.ecmal4.impl.ActionScriptClassBase;
import com.intellij.lang.javascript.psi.resolve.ImplicitJSVariableImpl;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.util.JSClassUtils;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlText;
import com.intellij.util.ArrayUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSUseScopeProvider {
  /**
   * Types that end the parent walk in getBlockScopeElement; getScopeTypes hands out a copy so
   * callers cannot change this shared array.
   */
  private static final Class<? extends PsiElement> @NotNull [] SCOPE_TYPES =
    new Class[] {JSBlockStatement.class, JSExecutionScope.class, JSSwitchStatement.class, JSVariableDeclaringScope.class, PsiFile.class};

  private JSUseScopeProvider() {
  }

  public static @Nullable PsiElement getLexicalScope(@NotNull PsiElement context) {
    return getLexicalScope(context, false, true);
  }

  public static @Nullable PsiElement getLexicalScopeOrFile(@NotNull PsiElement element) {
    return getLexicalScope(element, false, false);
  }

  /**
   * Starts from the context's own context, so the element itself is never returned, and climbs
   * getContext links until an execution scope, package, package statement or ActionScript class is
   * found. With includePropertyHolders set it also stops at object literals and classes. If
   * checkForGlobalContext is set and the result counts as global, null is returned, so
   * getLexicalScope gives null for script-level code while getLexicalScopeOrFile gives the file.
   */
  private static @Nullable PsiElement getLexicalScope(@NotNull PsiElement context, boolean includePropertyHolders, boolean checkForGlobalContext) {
    PsiElement parent = context.getContext();
    while (parent != null &&
           !(parent instanceof JSExecutionScope) &&
           !(parent instanceof JSPackage) &&
           !(parent instanceof JSPackageStatement) &&
           !(parent instanceof ActionScriptClassBase) &&
           (!includePropertyHolders ||
            !(parent instanceof JSObjectLiteralExpression) &&
            !(parent instanceof JSClass))) {
      parent = parent.getContext();
    }
    return checkForGlobalContext && isGlobalLexicalScopeElement(parent) ? null : parent;
  }

  /**
   * Global means no scope was found at all, embedded content that is not an embedded module, or a
   * file that is neither strictly a module nor ActionScript.
   */
  private static boolean isGlobalLexicalScopeElement(@Nullable PsiElement node) {
    return node == null ||
           node instanceof JSEmbeddedContent && !ES6PsiUtil.isEmbeddedModule(node) ||
           node instanceof JSFile &&
           !((JSFile)node).getModuleStatus().isStrictlyModule() &&
           !DialectDetector.isActionScript(node);
  }

  /**
   * Returns the element whose subtree holds every usage of the declaration, or null when usages
   * may lie outside any such element (exported, non-private members, globals, ambient
   * declarations). Declarations that are neither bound-name owners nor attribute-list owners
   * always give null.
   */
  public static @Nullable PsiElement getUseScopeElement(@Nullable final JSNamedElement declaration) {
    if (!(declaration instanceof JSBoundNameOwner) && !(declaration instanceof JSAttributeListOwner)) {
      return null;
    }

    // export default a; // does not allow destructuring, so `declaration` is guaranteed to be direct child
    // export default class A
    // export default function() ...
    // export {a, b, c}
    if (declaration.getContext() instanceof JSExportAssignment || isExportedAsPartOfParentExport(declaration)) {
      return null;
    }
    else if (declaration instanceof JSParameter) {
      // A TypeScript constructor parameter that declares a field is a class member, so only a
      // private one is bounded, and its bound is the lexical scope around the constructor (a class
      // stops the climb).
      if (TypeScriptPsiUtil.isFieldParameter((JSParameter)declaration)) {
        final JSAttributeList list = ((JSParameter)declaration).getAttributeList();
        // non-private field parameters are visible outside the constructor
        if (list != null && list.getAccessType() != JSAttributeList.AccessType.PRIVATE) {
          return null;
        }
        // If no enclosing function is found, the parameter falls through to the ordinary parameter
        // owner below.
        final JSFunction parent = PsiTreeUtil.getContextOfType(declaration, JSFunction.class);

        if (parent != null) {
          return getLexicalScope(parent, true, false);
        }
      }

      // Ordinary parameters are visible only inside their owner.
      return JSParameterImpl.getOwner((JSParameterListElement)declaration);
    }
    else if (declaration instanceof JSVariable) {
      // Implicit variables are bounded by their direct context.
      if (declaration instanceof ImplicitJSVariableImpl) {
        return declaration.getContext();
      }
      // Block-scoped variables use their declaration scope; other variables continue to the
      // lexical-scope climb below.
      if (((JSVariable)declaration).hasBlockScope()) {
        return ((JSVariable)declaration).getDeclarationScope();
      }
    }
    else if (declaration instanceof ES6Class && ((ES6Class)declaration).hasBlockScope()) {
      // A block-scoped class is bounded by its nearest enclosing block, function-like scope,
      // switch, declaring scope or file, found through the parent chain.
      return getBlockScopeElement(declaration);
    }

    // Declarations under a package, a package statement or an object literal can be reached from
    // outside, so they get no local bound.
    PsiElement scopeNode = getLexicalScope(declaration, true, false);
    if (scopeNode == null || scopeNode instanceof JSPackageStatement || scopeNode instanceof JSPackage || scopeNode instanceof JSObjectLiteralExpression) {
      return null;
    }

    // Declarations that sit directly in a container (class, file, TypeScript namespace, embedded
    // content) need checks of export and access before the container can serve as their bound.
    if (scopeNode instanceof JSClass ||
        scopeNode instanceof JSFile ||
        scopeNode instanceof TypeScriptModule ||
        scopeNode instanceof JSEmbeddedContent
    ) {
      if (DialectDetector.isActionScript(scopeNode)) {
        return getUseScopeElementForActionScript(declaration, scopeNode);
      }
      if (scopeNode instanceof JSFile) {
        final InjectedLanguageManager languageManager = InjectedLanguageManager.getInstance(declaration.getProject());
        final JSFile jsFile = (JSFile)scopeNode;
        // An injected fragment whose host is a literal accepted by isDynamicJSCode is its own
        // scope; any other fragment widens to its host's file, and stays the fragment if there is
        // no host.
        if (languageManager.isInjectedFragment(jsFile)) {
          PsiElement host = languageManager.getInjectionHost(jsFile);
          if (host instanceof JSLiteralExpression && JSPsiImplUtils.isDynamicJSCode((JSLiteralExpression)host)) {
            return scopeNode;
          }
          if (host != null) scopeNode = host.getContainingFile();
          return scopeNode;
        }
        // Only in a strict module is an unexported top-level declaration confined to the file; in
        // a script, or when exported by name, default or assignment, it is unbounded.
        return jsFile.getModuleStatus().isStrictlyModule() &&
               !ES6ImportHandler.isExportedWithNameOrDefaultOrAssignment(declaration) ?
               scopeNode :
               null;
      }
      if (isGlobalLexicalScopeElement(scopeNode) ||
          DialectDetector.isTypeScript(declaration) &&
          TypeScriptPsiUtil.isAmbientDeclaration(declaration)
      )
        return null;

      // A name exported from a TypeScript namespace is used outside it.
      if (scopeNode instanceof TypeScriptModule && ES6ImportHandler.isExportedWithNameOrDefault(declaration)) {
        return null;
      }

      // Only private members are confined to their container; any other access, or no attribute
      // list, gives null.
      if (declaration instanceof JSAttributeListOwner) {
        final JSAttributeList attributeList = ((JSAttributeListOwner)declaration).getAttributeList();
        if (attributeList != null && attributeList.getAccessType() == JSAttributeList.AccessType.PRIVATE) {
          return scopeNode;
        }
      }
      return null;
    }

    return scopeNode;
  }

  /**
   * ActionScript rules: a missing attribute list or a global scope gives null; private members are
   * confined to the scope node, which widens to the containing file when the fragment's injection
   * host is XML text; package-local declarations are confined only when their context is a file
   * that has no context of its own.
   */
  private static @Nullable PsiElement getUseScopeElementForActionScript(final @NotNull JSNamedElement declaration, @NotNull PsiElement scopeNode) {
    if (!(declaration instanceof JSAttributeListOwner)) return null;
    JSAttributeList attributeList = ((JSAttributeListOwner)declaration).getAttributeList();

    if (isGlobalLexicalScopeElement(scopeNode)) {
      return null;
    }
    if (attributeList == null) {
      return null;
    }
    if (scopeNode instanceof JSFile) {
      PsiLanguageInjectionHost injectionHost =
        InjectedLanguageManager.getInstance(scopeNode.getProject()).getInjectionHost(scopeNode);
      if (injectionHost instanceof XmlText) {
        scopeNode = injectionHost.getContainingFile();
      }
    }

    if (attributeList.getAccessType() == JSAttributeList.AccessType.PRIVATE) {
      return scopeNode;
    }
    if (attributeList.getAccessType() == JSAttributeList.AccessType.PACKAGE_LOCAL) {
      final PsiElement nodeParent = declaration.getContext();
      if (nodeParent instanceof JSFile && nodeParent.getContext() == null) {
        return scopeNode;
      }
    }
    return null;
  }

  /**
   * Climbs the context chain up to the file or embedded content. The private check runs before the
   * export check, so a private element stops the walk with false. The declaration itself may be
   * any property, even a method; further up only object literals and non-method properties let the
   * walk go on. For export const o = {a: {b: 1}} the walk from b passes b, the inner literal, a
   * and the outer literal, then reaches o, and b counts as exported if o reports itself exported.
   */
  private static boolean isExportedAsPartOfParentExport(@NotNull PsiElement node) {
    for (PsiElement current = node; current != null && !(current instanceof JSFile) && !(current instanceof JSEmbeddedContent); current = current.getContext()) {
      if (current instanceof JSAttributeListOwner) {
        final JSAttributeList attributeList = ((JSAttributeListOwner)current).getAttributeList();
        if (attributeList != null && attributeList.getAccessType() == JSAttributeList.AccessType.PRIVATE) {
          return false;
        }
      }
      if (isDirectlyExported(current)) {
        return true;
      }
      if(node.equals(current) && current instanceof JSProperty ||
        current instanceof JSObjectLiteralExpression ||
        current instanceof JSProperty && !(current instanceof JSFunctionProperty)) {
        continue; // exported object literals can have inner non-exported declarations
      }
      return false;
    }
    return false;
  }

  /**
   * True for an element flagged as exported or default-exported, or for an export statement node
   * itself.
   */
  private static boolean isDirectlyExported(@Nullable PsiElement current) {
    return current instanceof JSElementBase &&
           (((JSElementBase)current).isExportedWithDefault() || ((JSElementBase)current).isExported()) ||
           isExportStatementSyntaxElement(current);
  }

  private static boolean isExportStatementSyntaxElement(@Nullable PsiElement current) {
    return current instanceof ES6ExportDefaultAssignment ||
           current instanceof ES6ExportDeclaration ||
           current instanceof ES6ExportedDefaultBinding;
  }

  /**
   * Order matters: ActionScript goes first, then a JavaScript element typed from its own JSDoc
   * with a non-local namespace keeps its default scope before any local bound is computed.
   */
  public static @NotNull <T extends JSStubElementImpl<?> & JSNamedElement> SearchScope findUseScope(@NotNull T element) {
    if (DialectDetector.isActionScript(element)) {
      return ActionScriptUseScopeProvider.findUseScope(element);
    }

    if (DialectDetector.isJavaScript(element) &&
        element instanceof JSCachingNamespaceOwner && ((JSCachingNamespaceOwner)element).useTypesFromJSDoc() &&
        JSStubBasedPsiTreeUtil.findOwnDocComment(element) != null &&
        element instanceof JSElementBase &&
        !((JSElementBase)element).getJSNamespace().isLocal()) {
      return element.getDefaultUseScope();
    }

    PsiElement scopeElement = getUseScopeElement(element);

    PsiElement scope = scopeElement;
    if (scope instanceof JSFile) {
      // A file may map to a class reference for XML; when it does, scope keeps the reference so
      // the embedded-content test below checks it, while scopeElement becomes the reference's
      // file.
      final PsiElement reference = JSResolveUtil.getClassReferenceForXmlFromContext(scope);
      if (reference != scope) {
        scopeElement = scope = reference;
        scopeElement = scopeElement.getContainingFile();
      }
    }

    if (scope != null) {
      // Embedded content is widened to its whole containing file.
      if (scope instanceof JSEmbeddedContent) {
        return new LocalSearchScope(scopeElement.getContainingFile());
      }
      return new LocalSearchScope(scopeElement);
    }

    return element.getDefaultUseScope();
  }

  /**
   * Lists the declarations bound by lexical scope: classes, variables except non-ActionScript
   * fields, function declarations that are not class members, import specifiers, aliases and
   * bindings, TypeScript namespaces and import statements.
   */
  public static boolean isLexicalScopeElement(@NotNull PsiElement element) {
    return (element instanceof JSClass) ||
           (element instanceof JSVariable && (!(element instanceof JSField) || DialectDetector.isActionScript(element))) ||
           (element instanceof JSFunctionDeclaration && !JSClassUtils.isClassMember(element)) ||
           element instanceof ES6ImportSpecifier ||
           element instanceof ES6ImportSpecifierAlias ||
           element instanceof ES6ImportedBinding ||
           element instanceof TypeScriptModule ||
           element instanceof TypeScriptImportStatement;
  }

  /**
   * Unlike the other lookups here, this follows getParent rather than getContext and excludes the
   * declaration itself.
   */
  public static @Nullable PsiElement getBlockScopeElement(@NotNull PsiElement declaration) {
    return PsiTreeUtil.getParentOfType(declaration, SCOPE_TYPES);
  }

  public static Class<? extends PsiElement> @NotNull [] getScopeTypes() {
    return ArrayUtil.copyOf(SCOPE_TYPES);
  }

  /**
   * Nearest execution scope or class, found through the context chain.
   */
  public static @Nullable PsiElement getExecOrClassContext(@NotNull PsiElement element) {
    return PsiTreeUtil.getContextOfType(element, JSExecutionScope.class, JSClass.class);
  }
}
