/*
 * Works out, displays and checks the visibility of JavaScript, TypeScript and ActionScript
 * symbols. Presentation code reads an element's attribute list and access type to pick a keyword
 * and icon. Conversion helpers map access types to and from keywords. Accessibility checks go to
 * the dialect handler of the referencing element, and isAccessibleImpl holds an ActionScript-style
 * rule set. That rule set, and the escalation that widens a visibility until it passes, share
 * Options, which carry package overrides and an inheritance switch. A separate JSDoc path gathers
 * namespace names around a reference and uses them to decide whether a private symbol can be
 * treated as protected.
 */
package com.intellij.lang.javascript.refactoring;

import com.intellij.icons.AllIcons;
import com.intellij.lang.actionscript.psi.ActionScriptPsiImplUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.flex.XmlBackedJSClassImpl;
import com.intellij.lang.javascript.index.FrameworkIndexingHandler;
import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.index.JSTypeEvaluateManager;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList.AccessType;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSPackageStatement;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceListMember;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.resolve.ActionScriptResolveUtil;
import com.intellij.lang.javascript.psi.resolve.JSContextResolver;
import com.intellij.lang.javascript.psi.resolve.JSInheritanceUtil;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.ui.IconManager;
import com.intellij.ui.PlatformIcons;
import com.intellij.util.IncorrectOperationException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.Icon;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSVisibilityUtil {

  public static final AccessType[] ACCESS_TYPES = new AccessType[]{
    AccessType.PUBLIC,
    AccessType.PROTECTED,
    AccessType.PACKAGE_LOCAL,
    AccessType.PRIVATE
  };

  public static final String ESCALATE_VISIBILITY = "escalate";

  /**
   * Heuristic on underscores only: "_x" and "x_" are true, "_" is true because both checks read
   * index 0, and null or "" are false.
   */
  public static boolean seemsToBePrivateSymbol(final @Nullable String name) {
    return name != null &&
           !name.isEmpty() &&
           (name.charAt(0) == '_' || name.charAt(name.length() - 1) == '_');
  }

  /**
   * Never returns null: when no modifier is presentable, for example package-local outside
   * ActionScript, the INTERNAL icon is used.
   */
  public static @NotNull Icon getAccessModifierIcon(final @NotNull JSElement element) {
    var modifier = getPresentableAccessModifier(element);
    if (modifier == null) {
      modifier = PresentableAccessModifier.INTERNAL;
    }
    return modifier.getIcon();
  }

  /**
   * EXPORT wins over any access type. Otherwise the access type comes from the element itself when
   * it is a JSPsiElementBase, or else from its attribute list; with neither, there is nothing to
   * show. A result is given only inside a package or class, or when the access type was written
   * explicitly, so implicit defaults elsewhere give null.
   */
  public static @Nullable PresentableAccessModifier getPresentableAccessModifier(final @NotNull JSElement element) {
    final var list = element instanceof JSAttributeListOwner ? ((JSAttributeListOwner)element).getAttributeList() : null;
    if (list != null && list.hasModifier(JSAttributeList.ModifierType.EXPORT)) {
      return PresentableAccessModifier.EXPORT;
    }
    final AccessType accessType;
    if (element instanceof JSPsiElementBase) {
      accessType = ((JSPsiElementBase) element).getAccessType();
    }
    else if (list != null) {
      accessType = list.getAccessType();
    }
    else {
      return null;
    }

    var parent = JSResolveUtil.findParent(element);
    // && binds tighter than ||, so the explicit-access comparison applies only when a list exists.
    if (parent instanceof JSPackageStatement || parent instanceof JSClass || list != null && list.getExplicitAccessType() == accessType) {
      return PresentableAccessModifier.ofAccessType(accessType, element);
    }
    return null;
  }

  /**
   * Each constant pairs the keyword shown to users with its icon; the icons are fetched once, when
   * the enum is initialised.
   */
  public enum PresentableAccessModifier {
    PUBLIC("public", IconManager.getInstance().getPlatformIcon(PlatformIcons.Public)),
    PRIVATE("private", IconManager.getInstance().getPlatformIcon(PlatformIcons.Private)),
    PROTECTED("protected", IconManager.getInstance().getPlatformIcon(PlatformIcons.Protected)),
    EXPORT("export", AllIcons.ToolbarDecorator.ExportSmall),
    INTERNAL("internal", IconManager.getInstance().getPlatformIcon(PlatformIcons.Local));

    private final @NlsSafe @NotNull String myText;
    private final @NotNull Icon myIcon;

    PresentableAccessModifier(final @NotNull String text, final @NotNull Icon icon) {
      myText = text;
      myIcon = icon;
    }

    /**
     * Package-local has a presentable form only in ActionScript, where it is called internal; for
     * other dialects the result is null.
     */
    public static @Nullable PresentableAccessModifier ofAccessType(final @NotNull AccessType accessType, final @NotNull PsiElement context) {
      return switch (accessType) {
        case PUBLIC -> PUBLIC;
        case PACKAGE_LOCAL -> DialectDetector.isActionScript(context) ? INTERNAL : null;
        case PROTECTED -> PROTECTED;
        case PRIVATE -> PRIVATE;
      };
    }

    public @NlsSafe @NotNull String getText() {
      return myText;
    }

    public @NotNull Icon getIcon() {
      return myIcon;
    }
  }

  /**
   * Settings shared by one accessibility query and the escalation steps it drives.
   */
  public static final class Options {
    /**
     * Keyed by containing file, so an override set through any element applies to every element of
     * that file.
     */
    private final Map<PsiElement, String> overridePackage = new HashMap<PsiElement, String>();

    /**
     * When true, protected members pass only for the same class and not for subclasses.
     */
    public boolean ignoreClassInheritance = false;

    public void overridePackage(PsiElement element, String packageName) {
      overridePackage.put(element.getContainingFile(), packageName);
    }

  }

  /**
   * One shared instance: changing its fields or overrides affects every caller that passes it.
   */
  public static final Options DEFAULT_OPTIONS = new Options();

  /**
   * Returns currentVisibility unchanged when it is public or already accessible from `from`. The
   * JavaScript family jumps straight to PUBLIC, or to PROTECTED in TypeScript when `from` sits in
   * a subclass, and that result is not rechecked. Other dialects widen one step and recurse until
   * a check passes or PUBLIC stops the recursion. Example: private, used from an unrelated class
   * in another package, goes PRIVATE to PACKAGE_LOCAL, fails, then goes to PUBLIC.
   */
  public static AccessType getEscalatedVisibility(final JSAttributeListOwner subject, final PsiElement from,
                                                  final @NotNull AccessType currentVisibility,
                                                  final @NotNull Options options) {
    if (currentVisibility != AccessType.PUBLIC && !isAccessible(subject, currentVisibility, null, from, options)) {
      if (DialectDetector.isJavaScriptFamily(subject)) {
        if (DialectDetector.isTypeScript(subject) && isInInheritor(subject, from)) {
          return AccessType.PROTECTED;
        }
        return AccessType.PUBLIC;
      }

      AccessType type = AccessType.PUBLIC;
      if (currentVisibility == AccessType.PRIVATE) {
        type = isInInheritor(subject, from) ? AccessType.PROTECTED : AccessType.PACKAGE_LOCAL;
      }
      else if (currentVisibility == AccessType.PROTECTED) {
        type = AccessType.PACKAGE_LOCAL;
      }
      return getEscalatedVisibility(subject, from, type, options);
    }

    return currentVisibility;
  }

  /**
   * False when either side has no enclosing class; otherwise asks whether the subject's class is a
   * parent of the class around `from`.
   */
  private static boolean isInInheritor(final JSAttributeListOwner subject, final PsiElement from) {
    final var subjectClass = JSResolveUtil.getClassOfContext(subject);
    final var fromClass = JSResolveUtil.getClassOfContext(from);
    return fromClass != null && subjectClass != null && JSInheritanceUtil.isParentClass(fromClass, subjectClass);
  }

  /**
   * Gives ActionScript keywords, so PACKAGE_LOCAL becomes "internal"; any other value throws.
   */
  public static @NotNull String getVisibilityKeyword(final @NotNull AccessType visibility) {
    if (visibility == AccessType.PUBLIC) {
      return "public";
    }
    else if (visibility == AccessType.PACKAGE_LOCAL) {
      return "internal";
    }
    else if (visibility == AccessType.PRIVATE) {
      return "private";
    }
    else if (visibility == AccessType.PROTECTED) {
      return "protected";
    }
    throw new IncorrectOperationException("Unknown visibility" + visibility);
  }

  /**
   * Inverse of getVisibilityKeyword; matching is case-sensitive, so "Public" throws.
   */
  public static @NotNull AccessType getAccessType(final @NotNull String visibility) {
    return switch (visibility) {
      case "public" -> AccessType.PUBLIC;
      case "internal" -> AccessType.PACKAGE_LOCAL;
      case "private" -> AccessType.PRIVATE;
      case "protected" -> AccessType.PROTECTED;
      default -> throw new IncorrectOperationException("Unknown visibility" + visibility);
    };
  }

  /**
   * Only public, protected and private have a keyword here; PACKAGE_LOCAL gives null.
   */
  public static @Nullable String getJSDocVisibilityKeyword(final AccessType visibility) {
    return switch (visibility) {
      case PUBLIC -> "public";
      case PROTECTED -> "protected";
      case PRIVATE -> "private";
      default -> null;
    };
  }

  /**
   * Uses the given list, or else the subject's own. With no list at all the subject is treated as
   * accessible. A namespace on the list takes priority over its access type.
   */
  public static boolean isAccessible(final @NotNull PsiElement subject,
                                     final @Nullable JSAttributeList subjectAttributeList,
                                     final @Nullable JSClass subjectClass,
                                     final @NotNull PsiElement from,
                                     final @NotNull Options options) {
    var list = subjectAttributeList;
    if (list == null) {
      list = subject instanceof JSAttributeListOwner ? ((JSAttributeListOwner)subject).getAttributeList() : null;
      if (list == null) {
        return true;
      }
    }
    final var namespace = ActionScriptPsiImplUtil.getNamespaceValue(list);
    return namespace != null ?
           isAccessible(subject, namespace, subjectClass, from, options) :
           isAccessible(subject, list.getAccessType(), subjectClass, from, options);
  }

  public static boolean isAccessible(final @NotNull PsiElement subject,
                                     final @NotNull AccessType accessType,
                                     final @Nullable JSClass subjectClass,
                                     final @NotNull PsiElement from,
                                     final @NotNull Options options) {
    // The handler is chosen from `from`, so the rules of the referencing element's dialect decide.
    return JSDialectSpecificHandlersFactory.forElement(from).isAccessible(subject, accessType, subjectClass, from, options);
  }

  public static boolean isAccessible(final @NotNull PsiElement subject,
                                     final @NotNull String namespace,
                                     final @Nullable JSClass subjectClass,
                                     final @NotNull PsiElement from,
                                     final @NotNull Options options) {
    return JSDialectSpecificHandlersFactory.forElement(from).isAccessible(subject, namespace, subjectClass, from, options);
  }

  @ApiStatus.Internal
  @Deprecated
  public static boolean isAccessibleImpl(final @NotNull PsiElement subject,
                                         final @NotNull Object accessTypeOrNamespace,
                                         final @Nullable JSClass subjectClass,
                                         final @NotNull PsiElement from,
                                         final @NotNull Options options) {

    // File-local symbols fail as soon as either side has a forced package or the two sit in
    // different files.
    if (ActionScriptResolveUtil.isFileLocalSymbol(subject) &&
        (getForcedPackage(subject, options) != null ||
         getForcedPackage(from, options) != null ||
         subject.getContainingFile() != from.getContainingFile())) {
      return false;
    }
    // Top-level ActionScript declarations outside any class: public always passes, internal needs
    // the same package, and any namespace passes.
    if (subject instanceof JSQualifiedNamedElement && JSUtils.getMemberContainingClass(subject) == null &&
        DialectDetector.isActionScript(subject)) {
      // A reference inside an implements attribute of an XML-backed class accepts only public
      // declarations.
      if (from.getParent() instanceof JSReferenceListMember) {
        final var file = from.getContainingFile();

        if (file instanceof JSFile && XmlBackedJSClassImpl.isImplementsAttribute((JSFile)file)) {
          return accessTypeOrNamespace == AccessType.PUBLIC;
        }
      }
      return accessTypeOrNamespace == AccessType.PUBLIC ||
             accessTypeOrNamespace == AccessType.PACKAGE_LOCAL && areInTheSamePackage(subject, from, options) ||
             accessTypeOrNamespace instanceof String;
    }
    var subjectClass_ = subjectClass;
    if (subjectClass_ == null) {
      subjectClass_ = JSUtils.getMemberContainingClass(subject);
    }
    if (subjectClass_ == null) {
      // Nothing further to check when there is no enclosing class.
      return true; // E.g. subject is a top level symbol
    }
    // The containing class must itself be visible first. A null list makes the check read the
    // class's own attribute list, and this recursion runs up through outer classes.
    if (!isAccessible(subjectClass_, (JSAttributeList)null, null, from, options)) {
      return false;
    }
    if (accessTypeOrNamespace == AccessType.PUBLIC) {
      return true;
    }
    if (accessTypeOrNamespace == AccessType.PACKAGE_LOCAL) {
      return areInTheSamePackage(subjectClass_, from, options);
    }
    if (accessTypeOrNamespace == AccessType.PROTECTED) {
      // `from` may itself be the class, for example in a class-level check, so it is used directly
      // instead of looking for an enclosing one.
      final var fromClass = from instanceof JSClass ? (JSClass)from : JSResolveUtil.getClassOfContext(from);
      return fromClass != null &&
             (subjectClass_.isEquivalentTo(fromClass) ||
              !options.ignoreClassInheritance && JSInheritanceUtil.isParentClass(fromClass, subjectClass_));
    }
    if (accessTypeOrNamespace == AccessType.PRIVATE) {
      // Non-strict ancestry: code anywhere inside the class, or the class element itself, may use
      // its private members.
      return PsiTreeUtil.isAncestor(subjectClass_, from, false);
    }
    // Only a namespace string can remain here, and namespaced members are not restricted further.
    assert accessTypeOrNamespace instanceof String;
    return true;
  }

  private static boolean areInTheSamePackage(final PsiElement element1, final PsiElement element2, final Options options) {
    final var package1 = getPackageName(element1, options);
    final var package2 = getPackageName(element2, options);
    // Forced packages take priority on both sides through getPackageName.
    return !JSPsiImplUtils.differentPackageName(package1, package2);
  }

  private static String getPackageName(final PsiElement element, final Options options) {
    final var packageName = getForcedPackage(element, options);
    if (packageName != null) {
      return packageName;
    }
    // A class uses the package part of its qualified name, so "a.b.C" gives "a.b"; other elements
    // take the package from their position.
    return element instanceof JSClass
           ? StringUtil.getPackageName(((JSClass)element).getQualifiedName())
           : JSResolveUtil.getPackageNameFromPlace(element);
  }

  /**
   * Looks up the element first, then its containing file, which is where overridePackage stores
   * entries.
   */
  private static String getForcedPackage(final PsiElement element, final Options options) {
    var packageName = options.overridePackage.get(element);
    if (packageName == null) {
      packageName = options.overridePackage.get(element.getContainingFile());
    }
    return packageName;
  }

  /**
   * PACKAGE_LOCAL has no keyword in TypeScript and gives ""; with a null holder it gives
   * "internal". Other types use the lowercased enum name, so PROTECTED gives "protected".
   */
  public static @NotNull String accessTypeToKeyword(final @NotNull AccessType type, final @Nullable DialectOptionHolder optionHolder) {
    String result;
    if (type == AccessType.PACKAGE_LOCAL) {
      result = optionHolder != null && optionHolder.isTypeScript ? "" : "internal";
    }
    else {
      result = StringUtil.toLowerCase(type.toString());
    }
    return result;
  }


  /**
   * Public and package-local hit no case and stay accessible. Protected needs the same file or the
   * scope. Private passes for a definite constructor in the same file, or for the same namespace
   * and within scope, since && binds tighter than ||.
   */
  public static boolean isAccessible(final @NotNull JSPsiElementBase accessedElement,
                                     final AccessType accessedElementVisibility,
                                     final boolean isSameNamespace,
                                     final boolean withinScope,
                                     final boolean fromTheSameFile) {
    boolean accessible = true;

    switch (accessedElementVisibility) {
      case PROTECTED:
        accessible = fromTheSameFile ||
                     withinScope;
        break;
      case PRIVATE:
        accessible = fromTheSameFile &&
                     JSSymbolUtil.isDefinitelyConstructor(accessedElement) ||
                     isSameNamespace &&
                     withinScope;
        break;
    }
    return accessible;
  }

  /**
   * Null gives an empty list. Framework handlers contribute names first; then the namespace
   * resolved at the context and at each enclosing function is added, going outward until there is
   * no function left. Duplicates are kept.
   */
  public static @NotNull List<JSQualifiedName> calculateContextNames(PsiElement context) {
    if (context == null) {
      return Collections.emptyList();
    }

    final List<String> frameworkContextNames = new ArrayList<>();
    for (FrameworkIndexingHandler indexingHandler : FrameworkIndexingHandler.getIndexingHandlers()) {
      indexingHandler.addContextNames(context, frameworkContextNames);
    }

    final var contextNames = frameworkContextNames.stream()
                                                  .<JSQualifiedName>map(JSQualifiedNameImpl::fromQualifiedName)
                                                  .collect(Collectors.toCollection(ArrayList::new));
    while (context != null) {
      final var ns = JSContextResolver.resolveContext(context);
      final var qName = ns != null ? ns.getQualifiedName() : null;
      if (qName != null) {
        contextNames.add(qName);
      }
      context = PsiTreeUtil.getParentOfType(context, JSFunction.class);
    }
    return contextNames;
  }

  /**
   * Private becomes PROTECTED only when a context exists and protected access from it succeeds.
   * Every other case, including an already protected symbol, becomes PUBLIC.
   */
  public static @NotNull AccessType getEscalatedJSDocVisibility(final @NotNull JSQualifiedNamedElement resolveResult, final PsiElement context) {
    AccessType accessType = resolveResult.getAccessType();
    // A null context counts as a different file.
    boolean fromTheSameFile = context != null && resolveResult.getContainingFile().isEquivalentTo(context.getContainingFile());

    if (accessType == AccessType.PRIVATE &&
        context != null &&
        isProtectedAccessible(resolveResult, calculateContextNames(context), context, fromTheSameFile)) {
      accessType = AccessType.PROTECTED;
    }
    else {
      accessType = AccessType.PUBLIC; // dealing with protected as public
    }
    return accessType;
  }

  /**
   * Passing withinScope as false means the first check succeeds only from the same file. Otherwise
   * any context name whose type hierarchy includes the accessed element's namespace grants access.
   */
  private static boolean isProtectedAccessible(final @NotNull JSPsiElementBase accessedElement,
                                               final @NotNull List<JSQualifiedName> qualifiedReferenceContexts,
                                               final @NotNull PsiElement referenceScope,
                                               boolean fromTheSameFile) {
    JSQualifiedName accessedElementNamespace = accessedElement.getJSNamespace().getQualifiedName();
    final boolean isSameNamespace = qualifiedReferenceContexts.contains(accessedElementNamespace);

    if (isAccessible(accessedElement, AccessType.PROTECTED, isSameNamespace, false, fromTheSameFile)) {
      return true;
    }

    // The processor returns false once a type's qualified name equals the accessed namespace,
    // which stops the walk, and the negation counts that stop as a match.
    return qualifiedReferenceContexts.stream()
                                     .anyMatch(contextType ->
       !JSTypeEvaluateManager.iterateTypeHierarchyFromBaseTypesIndex(
         referenceScope,
         contextType.getQualifiedName(),
         t -> {
           String qName = JSTypeUtils.getQualifiedNameMatchingType(t, false);
           return !StringUtil.equals(JSQualifiedNameImpl.toString(accessedElementNamespace), qName);
         }
       ));
  }
}
