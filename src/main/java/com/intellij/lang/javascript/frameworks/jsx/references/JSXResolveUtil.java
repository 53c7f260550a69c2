package com.intellij.lang.javascript.frameworks.jsx.references;

import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifier;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.resolve.JSReferenceExpressionResolver;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Resolve of dotted JSX tag names such as {@code <Foo.Bar>}: {@code Foo} is a name in scope, {@code Bar} a member of it.
 */
public final class JSXResolveUtil {
  private JSXResolveUtil() {
  }

  /**
   * The declaration the first part of the tag name stands for: a declaration visible from the tag, else a global one.
   */
  public static ResolveResult @NotNull [] resolveTopLevelName(@NotNull PsiElement element, @NotNull String name) {
    // A declaration visible from the tag hides a global of the same name. Globals are looked up
    // only when none is found.
    PsiElement local = JSStubBasedPsiTreeUtil.resolveLocally(name, element);
    if (local != null) return new ResolveResult[]{new JSResolveResult(local)};
    return JSReferenceExpressionResolver.resolveGlobalReference(name, element, false, false);
  }

  /**
   * What the qualifier resolves to, with imported names followed to the declarations they import.
   */
  public static @NotNull Collection<PsiElement> expandReferenceElements(@NotNull PsiElement element, @NotNull JSXNamespaceReference qualifier) {
    // A set, so a declaration reached through several results or imports appears once. Being
    // linked, it keeps the order of resolve.
    Collection<PsiElement> result = new LinkedHashSet<>();
    for (ResolveResult resolveResult : qualifier.multiResolve(false)) {
      PsiElement resolved = resolveResult.getElement();
      if (resolved instanceof ES6ImportExportSpecifier) {
        // Follows renaming imports to the declarations behind them. Results with no element are
        // dropped.
        for (ResolveResult imported : ((ES6ImportExportSpecifier)resolved).resolveOverAliases()) {
          if (imported.getElement() != null) result.add(imported.getElement());
        }
      }
      else if (resolved != null) {
        // Results with no element are skipped here too.
        result.add(resolved);
      }
    }
    return result;
  }

  /**
   * The members of the name in the types of the qualifier's declarations.
   */
  public static ResolveResult @NotNull [] resolveNestedName(@NotNull PsiElement element,
                                                            @NotNull String name,
                                                            @NotNull Collection<PsiElement> namespaces,
                                                            @NotNull JSXNamespaceReference qualifier) {
    // A namespace with no type, or whose type lacks the member, adds nothing. An empty array means
    // no member was found.
    List<PsiElement> members = new ArrayList<>();
    for (PsiElement namespace : namespaces) {
      JSType type = JSResolveUtil.getElementJSType(namespace);
      JSRecordType.PropertySignature property = type != null ? type.asRecordType().findPropertySignature(name) : null;
      if (property != null) members.addAll(property.getMemberSource().getAllSourceElements());
    }
    return JSResolveResult.toResolveResults(members);
  }
}
