/*
 * Narrows the search scope of a private ActionScript declaration to the class that encloses it;
 * every other declaration keeps its default use scope.
 */
package com.intellij.lang.actionscript.psi;

import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Use scopes of ActionScript declarations: a private member is used only in its class.
 */
public final class ActionScriptUseScopeProvider {
  private ActionScriptUseScopeProvider() {
  }

  public static @NotNull <T extends JSStubElementImpl<?> & JSNamedElement> SearchScope findUseScope(@NotNull T element) {
    if (element instanceof JSAttributeListOwner owner) {
      JSAttributeList attributeList = owner.getAttributeList();
      // This is a strict parent lookup that skips the element itself, so a private class is scoped
      // to its enclosing class, if it has one.
      JSClass aClass = PsiTreeUtil.getParentOfType(element, JSClass.class);
      // All three conditions must hold. An element outside any class, with no attribute list, or
      // with non-private access falls through to the default scope.
      if (aClass != null && attributeList != null && attributeList.getAccessType() == JSAttributeList.AccessType.PRIVATE) {
        return new LocalSearchScope(aClass);
      }
    }
    return element.getDefaultUseScope();
  }
}
