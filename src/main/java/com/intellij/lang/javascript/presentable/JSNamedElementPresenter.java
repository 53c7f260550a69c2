/*
 * Builds user-facing text for a PSI element: a kind label read from the JavaScript message bundle
 * and shaped by the chosen capitalization, plus a short or qualified name. The kind is resolved
 * once in the constructor, while both names are computed on first request and cached in fields.
 * The describe methods join label and name, or return only one of them when the addElementKind
 * flag is off. Default exports, and constructors named "constructor", show only the label.
 */
package com.intellij.lang.javascript.presentable;

import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.psi.JSNamedElementBase;
import com.intellij.lang.javascript.psi.JSPsiNamedElementBase;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.stubs.JSIndexableImplicitElement;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public final class JSNamedElementPresenter {
  private final JSNamedElementKind myKind;
  private final Capitalization myCapitalization;
  private final boolean myAddElementKind;
  /**
   * Null until first computed; overrideShortName can preset it, and that value then also serves as
   * the qualified-name fallback.
   */
  private @NlsSafe String myShortName;
  private @NlsSafe String myQualifiedName;
  private final PsiElement myElement;

  public JSNamedElementPresenter(@NotNull PsiElement element, @NotNull Capitalization capitalization) {
    this(element, capitalization, true);
  }

  public JSNamedElementPresenter(@NotNull PsiElement element,
                                 @NotNull Capitalization capitalization,
                                 boolean addElementKind) {
    // The kind is fixed here, so later changes to the element do not alter the label.
    myKind = JSNamedElementKind.kind(element);
    myCapitalization = capitalization;
    myAddElementKind = addElementKind;
    myElement = element;
  }

  public JSNamedElementPresenter(@NotNull PsiElement element) {
    this(element, Capitalization.LowerCase);
  }

  void overrideShortName(@NotNull String name) {
    myShortName = name;
  }

  public @NlsSafe @NotNull String getQualifiedName() {
    if (myQualifiedName != null) return myQualifiedName;
    return myQualifiedName = computePresentableName(true);
  }

  public @NotNull @NlsSafe String getShortName() {
    if (myShortName != null) return myShortName;
    return myShortName = computePresentableName(false);
  }

  public @NotNull @Nls String describeElementKind() {
    String result = JavaScriptBundle.message(myKind.humanReadableKey());
    // UpperCase capitalizes only the first letter, LowerCase keeps the bundle text, and any other
    // enum value capitalizes every word.
    return switch (myCapitalization) {
      case UpperCase -> StringUtil.capitalize(result);
      case LowerCase -> result;
      default -> StringUtil.capitalizeWords(result, true);
    };
  }

  /**
   * In qualified mode it falls back to the cached short name when the element gives no qualified
   * name; otherwise it tries implicit-element names, then the name or computed property name, then
   * PsiNamedElement names, and finally an anonymous name.
   */
  private @NotNull @Nls String computePresentableName(boolean withQualifiedName) {
    if (withQualifiedName) {
      if (myElement instanceof JSQualifiedNamedElement) {
        String name = ((JSQualifiedNamedElement)myElement).getQualifiedName();
        if (name != null) {
          return name;
        }
      }
      return getShortName();
    }

    String name = null;
    if (myElement instanceof JSPsiNamedElementBase) {
      name = myElement instanceof JSIndexableImplicitElement
             ? ((JSIndexableImplicitElement)myElement).getName()
             : JSPsiImplUtils.getNameOrComputedPropertyName((JSNamedElementBase)myElement, true);
    }
    else if (myElement instanceof PsiNamedElement) {
      name = ((PsiNamedElement)myElement).getName();
    }

    return name != null ? name : JSFormatUtil.getAnonymousName(myElement);
  }

  public @NotNull @Nls String describeWithShortName() {
    return describeWithShortName(false);
  }

  public @NotNull @Nls String describeWithShortName(boolean emphasize) {
    String elementKind = describeElementKind();
    // A default export has no name to show, so only the kind label is returned, or an empty string
    // when the label is disabled.
    if (myKind == JSNamedElementKind.ES6_DEFAULT_EXPORT) {
      return myAddElementKind ? elementKind : "";
    }

    @Nls String name = getShortName();

    // Showing the name here would only repeat the kind label.
    if (myKind == JSNamedElementKind.CONSTRUCTOR && "constructor".equals(name)) {
      return myAddElementKind ? elementKind : "";
    }

    if (emphasize) {
      // The emphasized form leaves the name unquoted and puts a space between label and name.
      String result = StringUtil.htmlEmphasize(name);
      if (myAddElementKind) {
        result = elementKind + " " + result;
      }
      return result;
    }

    // With a label "function" and name foo this yields "function 'foo'"; without the label, just
    // foo.
    return myAddElementKind ? elementKind + " '" + name + "'" : name;
  }

  public @NotNull String describeWithQualifiedName() {
    if (myKind == JSNamedElementKind.ES6_DEFAULT_EXPORT) {
      return myAddElementKind ? describeElementKind() : "";
    }

    // Unlike the short form, the qualified name is not quoted.
    return myAddElementKind
           ? describeElementKind() + " " + getQualifiedName()
           : getQualifiedName();
  }
}
