/*
 * Collects every declaration whose name matches the processor's name and whose kind fits a strict
 * kind. Matches go into a list created on the first hit. `execute` always returns true, so the
 * walk never stops early. `getResults` returns that list, or an empty one when nothing matched.
 */
package com.intellij.lang.javascript.ecmascript6;

import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifier;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSResolveProcessorBase;
import com.intellij.lang.javascript.psi.resolve.ResolveProcessor;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptStrictKindAwareProcessor extends JSResolveProcessorBase {
  private final @NotNull TypeScriptQualifiedNameResolver.StrictKind myStrictKind;

  private @Nullable List<PsiElement> myResults;

  public TypeScriptStrictKindAwareProcessor(@NotNull String name,
                                            @NotNull TypeScriptQualifiedNameResolver.StrictKind strictKind) {
    super(name);
    myStrictKind = strictKind;
  }

  public TypeScriptStrictKindAwareProcessor(@NotNull String name, final boolean isStrict) {
    super(name);
    // The boolean form maps true to CONTAINERS_AND_TYPES and false to OBJECTS.
    myStrictKind = isStrict
                   ? TypeScriptQualifiedNameResolver.StrictKind.CONTAINERS_AND_TYPES
                   : TypeScriptQualifiedNameResolver.StrictKind.OBJECTS;
  }

  @Override
  public final boolean execute(@NotNull PsiElement element, @NotNull ResolveState state) {
    if (!isAcceptable(element)) return true;

    if (myResults == null) {
      myResults = new SmartList<>();
    }

    myResults.add(element);

    return true;
  }

  protected boolean isAcceptable(@NotNull PsiElement element) {
    if (!myName.equals(ResolveProcessor.getName(element))) {
      return false;
    }

    // In the three strict kinds, only type containers pass. TYPES_CONTAINER also turns away
    // classes, except enums.
    if (isStrictTypeContext() && !isTypeOrContainer(element) ||
        myStrictKind == TypeScriptQualifiedNameResolver.StrictKind.TYPES_CONTAINER && element instanceof JSClass &&
        !(element instanceof TypeScriptEnum)) {
      return false;
    }

    return true;
  }

  public boolean isTypeOrContainer(@NotNull PsiElement element) {
    // An import or export specifier passes when the declaration it refers to is a named type
    // container; any other element is judged by its own declaration.
    return element instanceof ES6ImportExportSpecifier ?
           TypeScriptPsiUtil.referencesNamedTypeContainer(((ES6ImportExportSpecifier)element))
                                                       :
           TypeScriptPsiUtil.isNamedTypeContainerDefinition(element);
  }

  private boolean isStrictTypeContext() {
    // OBJECTS, and any kind not listed here, accepts every element whose name matches.
    return myStrictKind == TypeScriptQualifiedNameResolver.StrictKind.CONTAINERS_AND_TYPES ||
           myStrictKind == TypeScriptQualifiedNameResolver.StrictKind.TYPES ||
           myStrictKind == TypeScriptQualifiedNameResolver.StrictKind.TYPES_CONTAINER;
  }

  @NotNull
  public List<PsiElement> getResults() {
    // Returns the collected list itself, not a copy, so later `execute` calls add to a list a
    // caller already holds.
    return myResults == null ? ContainerUtil.emptyList() : myResults;
  }
}
