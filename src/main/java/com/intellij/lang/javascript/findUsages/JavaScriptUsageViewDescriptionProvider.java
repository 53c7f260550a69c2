/*
 * Supplies the text shown for JavaScript elements, choosing a format from the kind of description
 * location requested. Long names give a function's long description, the qualified name of
 * packages, classes and variables, or a presenter's short name for other JavaScript-language
 * elements. Short names give a named element's own name, and highlight descriptions join element
 * kind and short name. Every unhandled pair of element and location yields null.
 */
package com.intellij.lang.javascript.findUsages;

import com.intellij.codeInsight.highlighting.HighlightUsagesDescriptionLocation;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.presentable.JSFormatUtil;
import com.intellij.lang.javascript.presentable.JSNamedElementPresenter;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSPackage;
import com.intellij.lang.javascript.psi.ecmal4.JSPackageStatement;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.ElementDescriptionLocation;
import com.intellij.psi.ElementDescriptionProvider;
import com.intellij.psi.PsiElement;
import com.intellij.usageView.UsageViewLongNameLocation;
import com.intellij.usageView.UsageViewShortNameLocation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JavaScriptUsageViewDescriptionProvider implements ElementDescriptionProvider {
  @Override
  public String getElementDescription(final @NotNull PsiElement element, final @NotNull ElementDescriptionLocation location) {
    if (location instanceof UsageViewLongNameLocation) {
      if (element instanceof JSFunction) {
        return JSFormatUtil.getFunctionLongDescription((JSFunction)element, false, false, false, true, null);
      } else if (element instanceof JSPackage || element instanceof JSPackageStatement || element instanceof JSClass || element instanceof JSVariable) {
        // The cast relies on all four accepted types being JSQualifiedNamedElement; a null or
        // empty qualified name becomes the anonymous label.
        final String qualifiedName = ((JSQualifiedNamedElement)element).getQualifiedName();

        return nonEmptyName(qualifiedName);
      } else if (DialectDetector.languageOfElement(element).isKindOf(JavascriptLanguage.INSTANCE)) {
        return new JSNamedElementPresenter(element).getShortName();
      }
    } else if (location instanceof UsageViewShortNameLocation) {
      if (element instanceof JSNamedElement) {
        return nonEmptyName(((JSNamedElement)element).getName());
      }
    } else if (element instanceof JSNamedElement && location instanceof HighlightUsagesDescriptionLocation) {
      JSNamedElementPresenter presenter = new JSNamedElementPresenter(element);
      // The result is the kind description, one space, then the short name.
      return presenter.describeElementKind() + " " + presenter.getShortName();
    }
    return null;
  }

  private static String nonEmptyName(@Nullable String name) {
    // StringUtil.isEmpty treats null and zero-length names alike, so both map to the bundle's
    // anonymous text.
    return StringUtil.isEmpty(name) ? JavaScriptBundle.message("element.name.anonymous") : name;
  }
}
