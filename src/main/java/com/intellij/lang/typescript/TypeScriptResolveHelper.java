package com.intellij.lang.typescript;

import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.processors.JSResolveProcessor;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.lang.typescript.resolve.TypeScriptClassResolver;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Global declarations that the walk over enclosing scopes does not meet: those of {@code declare global {...}} blocks
 * in the module of the place, and the global TypeScript declarations of the looked-for name (lib and script files).
 */
public final class TypeScriptResolveHelper {
  private TypeScriptResolveHelper() {
  }

  /**
   * @return false when the processor asked to stop
   */
  public static boolean processGlobalThings(@NotNull PsiScopeProcessor processor, @NotNull ResolveState state, @NotNull PsiElement place) {
    // A place with no file has no module to look in, so nothing is found and the walk goes on.
    PsiFile file = place.getContainingFile();
    if (file == null) return true;
    // getChildrenOfType gives null when there are none. Only modules directly under the file are
    // looked at.
    TypeScriptModule[] modules = PsiTreeUtil.getChildrenOfType(file, TypeScriptModule.class);
    for (TypeScriptModule module : modules != null ? modules : new TypeScriptModule[0]) {
      // Only modules named global with no external module text count. Any other module is skipped.
      if (!"global".equals(module.getName()) || module.getExternalModuleText() != null) continue;
      if (!JSStubBasedPsiTreeUtil.processDeclarationsInScope(module, processor, false)) return false;
    }
    // Without a name, only the global blocks can be searched, not the declarations by name.
    String name = processor instanceof JSResolveProcessor ? ((JSResolveProcessor)processor).getName() : null;
    if (name == null) return true;
    // the first declaration found settles the resolve: in a type annotation a type comes first, elsewhere a value
    boolean typePlace = place instanceof JSReferenceExpression && JSResolveUtil.isExprInStrictTypeContext((JSReferenceExpression)place);
    // The results are copied into a new list, because sort changes the list it is given.
    List<JSQualifiedNamedElement> elements = new ArrayList<>(TypeScriptClassResolver.getInstance().findGlobalElementsByQName(name, place));
    // False sorts before true, so in a type place the type definitions come first, and elsewhere
    // the others do. The sort is stable, so the found order holds within each group.
    elements.sort(Comparator.comparing(element -> TypeScriptPsiUtil.isNamedTypeDefinition(element) != typePlace));
    for (JSQualifiedNamedElement element : elements) {
      if (!processor.execute(element, state)) return false;
    }
    return true;
  }
}
