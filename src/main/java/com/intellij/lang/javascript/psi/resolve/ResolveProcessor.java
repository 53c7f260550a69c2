/*
 * Base scope processor for name resolution that holds the per-walk flags and hands visibility
 * decisions to an accessibility handler built for the dialect of the place. The constructor can
 * replace the default ProcessingOptions with ones stored as user data on the place's original
 * file. handleEvent reacts to declaration-holder changes by skipping a class once, detecting a
 * dynamic class or TypeScript interface on the first class seen, and forwarding the holder to
 * startingParent. It also pairs inherited-classes start and finish events on a stack that saves
 * and restores the result sink's nesting level. checkVisited keeps separate visited sets for
 * static and instance lookups, so a class is walked at most once per mode.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.css.util.CssClassUtil;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSNamedElementBase;
import com.intellij.lang.javascript.psi.JSNewExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.impl.JSPackageStatementImpl;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.css.CssClassMarker;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlToken;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ResolveProcessor extends JSResolveProcessorBase implements JSResolveProcessorEx {

  /**
   * Read in the constructor from the containing file's original file; a ProcessingOptions stored
   * there replaces DEFAULT_RESOLVE for any processor created with a place in that file.
   */
  public static final Key<ProcessingOptions> PROCESSING_OPTIONS = Key.create("PROCESSING_OPTIONS");

  /**
   * Classes already walked for instance members; checkVisited adds to this set only while the
   * handler is not processing statics.
   */
  private final Set<JSClass> visitedClasses = new HashSet<>();
  // statics are tracked separately from instance members
  private final Set<JSClass> visitedClassesStatic = new HashSet<>();
  private boolean toProcessHierarchy;
  /**
   * While set, the next JSClass declaration holder is not passed to startingParent; skipping it
   * clears the flag.
   */
  private boolean toSkipClassDeclarationOnce;
  private boolean toProcessMembers = true;
  private boolean toProcessActionScriptImplicits = true;

  /**
   * True when the first JSClass declaration holder seen is dynamic or a TypeScript interface;
   * encounteredDynamicClassesSet makes that decision once, so later classes never change it.
   */
  private boolean encounteredDynamicClasses;
  private boolean encounteredDynamicClassesSet;
  private boolean myTypeContext;
  private boolean localResolve;
  protected boolean isWalkingUpTree;

  protected final @Nullable PsiElement place;

  /**
   * Only the presence of this key matters: toSkipPackageLocalCheck tests for non-null and never
   * reads the Boolean.
   */
  public static final Key<Boolean> skipResolveKey = Key.create("skip.package.local.check");
  private boolean myNeedsAllVariants;
  private boolean myForceImportsForPlace;

  public ResolveProcessor(@Nullable String name) {
    this(name, null);
  }

  public ResolveProcessor(@Nullable String name, @Nullable PsiElement _place) {
    super(name);
    place = _place;
    accessibilityProcessingHandler = JSDialectSpecificHandlersFactory.forElement(_place).createAccessibilityProcessingHandler(place);

    if (_place != null) {
      // The original file is used so that a copy of a file sees options stored on the file it was
      // copied from.
      ProcessingOptions processingOptionsOverride = _place.getContainingFile().getOriginalFile().getUserData(PROCESSING_OPTIONS);
      if (processingOptionsOverride != null) setProcessingOptions(processingOptionsOverride);
    }
  }

  /**
   * True only when place is the callee of a new expression, e.g. Foo in new Foo(x); the argument x
   * gives false because it is not the method expression.
   */
  public static boolean completeConstructorName(final PsiElement place) {
    final PsiElement placeParent;
    return (placeParent = place.getParent()) instanceof JSNewExpression &&
           ((JSNewExpression)placeParent).getMethodExpression() == place;
  }


  /**
   * The CssClassMarker branch precedes the generic PsiNamedElement branch so CSS class names go
   * through kebabToCamelCase; a marker with a null name falls through and still returns null.
   * XmlTag yields its "name" attribute, and XmlToken yields its raw text.
   */
  public static @Nullable String getName(PsiElement element) {
    if (element instanceof JSNamedElementBase) return ((JSNamedElementBase)element).getName();
    if (element instanceof XmlTag) return ((XmlTag)element).getAttributeValue("name");
    if (element instanceof XmlToken) return element.getText();
    if (element instanceof CssClassMarker) {
      String name = ((PsiNamedElement)element).getName();
      if (name != null) {
        return CssClassUtil.kebabToCamelCase(name);
      }
    }
    if (element instanceof PsiNamedElement) return ((PsiNamedElement)element).getName();
    return null;
  }

  @Override
  public void handleEvent(@NotNull PsiScopeProcessor.Event event, Object __associated) {
    if (event == PsiScopeProcessor.Event.SET_DECLARATION_HOLDER) {
      boolean toProcessParent = true;

      // A class skipped here does not set encounteredDynamicClassesSet, so the next class holder
      // still takes part in dynamic detection.
      if (__associated instanceof JSClass && toSkipClassDeclarationOnce) {
        toProcessParent = false;
        toSkipClassDeclarationOnce = false;
      }
      else if (__associated instanceof JSClass && !encounteredDynamicClassesSet) {
        JSAttributeList attributeList = ((JSClass)__associated).getAttributeList();
        // && binds tighter than ||, so a TypeScriptInterface counts as dynamic even when it has no
        // attribute list.
        if (attributeList != null && attributeList.hasModifier(JSAttributeList.ModifierType.DYNAMIC) || __associated instanceof TypeScriptInterface) {
          encounteredDynamicClasses = true;
        }
        encounteredDynamicClassesSet = true;
      }

      if (toProcessParent) {
        startingParent((PsiElement)__associated);
      }
    }
    else if (event == INHERITED_CLASSES_STARTED) {
      // Pushes the sink's current level so the matching FINISHED can restore it; without a sink, 0
      // is pushed. The new level is the Integer argument, or 1 otherwise, and is never lowered:
      // with current 2 and argument 1 the level stays 2.
      accessibilityProcessingHandler.setProcessingInheritedClasses(true);
      ResultSink resultSink = this instanceof SinkResolveProcessor<?> ? ((SinkResolveProcessor<?>)this).getResultSink() : null;
      inheritedClassesNestingLevelStack.add(resultSink != null ? resultSink.getNestingLevel() : 0);
      if (resultSink != null) {
        int newLevel = (__associated instanceof Integer) ? (Integer)__associated : 1;
        resultSink.setNestingLevel(Math.max(resultSink.getNestingLevel(), newLevel));
      }
    }
    else if (event == INHERITED_CLASSES_FINISHED) {
      // STARTED and FINISHED must be paired, because removing the last entry of the empty stack throws. The
      // inherited-classes flag is cleared only when the outermost pair finishes.
      int level = inheritedClassesNestingLevelStack.remove(inheritedClassesNestingLevelStack.size() - 1);
      // With nested pairs, only the outermost FINISHED turns the inherited-classes mode off.
      if (inheritedClassesNestingLevelStack.isEmpty()) {
        accessibilityProcessingHandler.setProcessingInheritedClasses(false);
      }
      // Restores the level saved by the matching STARTED, undoing any raise made while inside
      // inherited classes.
      if (this instanceof SinkResolveProcessor<?>) {
        ((SinkResolveProcessor<?>)this).getResultSink().setNestingLevel(level);
      }
    }
  }

  /**
   * Marker events compared by identity; handleEvent here reacts to the two inherited-classes
   * events and ignores SCOPE_CHANGE.
   */
  public static final PsiScopeProcessor.Event SCOPE_CHANGE = new PsiScopeProcessor.Event() {};
  public static final PsiScopeProcessor.Event INHERITED_CLASSES_STARTED = new PsiScopeProcessor.Event() {};
  public static final PsiScopeProcessor.Event INHERITED_CLASSES_FINISHED = new PsiScopeProcessor.Event() {};

  protected void startingParent(PsiElement element) {
    accessibilityProcessingHandler.startingParent(element);
  }

  @Override
  public boolean isToProcessHierarchy() {
    return toProcessHierarchy;
  }

  @Override
  public void setToProcessHierarchy(final boolean toProcessHierarchy) {
    this.toProcessHierarchy = toProcessHierarchy;
  }

  @Override
  public boolean isToProcessActionScriptImplicits() {
    return toProcessActionScriptImplicits;
  }

  @Override
  public void setToProcessActionScriptImplicits(final boolean toProcessActionScriptImplicits) {
    this.toProcessActionScriptImplicits = toProcessActionScriptImplicits;
  }

  @Override
  public boolean isToSkipClassDeclarationOnce() {
    return toSkipClassDeclarationOnce;
  }

  @Override
  public void setToSkipClassDeclarationsOnce(final boolean toSkipClassDeclarationOnce) {
    this.toSkipClassDeclarationOnce = toSkipClassDeclarationOnce;
  }

  @Override
  public void setTypeContext(final boolean typeContext) {
    myTypeContext = typeContext;
  }

  @Override
  public boolean isTypeContext() {
    return myTypeContext;
  }

  @Override
  public boolean isToProcessMembers() {
    return toProcessMembers;
  }

  @Override
  public void setToProcessMembers(final boolean toProcessMembers) {
    this.toProcessMembers = toProcessMembers;
  }

  @Override
  public boolean checkVisited(@NotNull JSClass clazz) {
    // The same class may be walked once for statics and once for instance members. The result is
    // true if the class was already in the set for the current mode; the first call adds it and
    // returns false.
    final Set<JSClass> visited = accessibilityProcessingHandler.isProcessStatics() ? visitedClassesStatic : visitedClasses;
    return !visited.add(clazz);
  }

  @Override
  public boolean isLocalResolve() {
    return localResolve;
  }

  @Override
  public boolean setWalkingUpTree(boolean newValue) {
    // Returns the previous value so a caller can restore it after a nested walk.
    boolean old = isWalkingUpTree;
    isWalkingUpTree = newValue;
    return old;
  }

  @Override
  public void setLocalResolve(final boolean localResolve) {
    this.localResolve = localResolve;
  }

  public boolean specificallyAskingToResolveQualifiedNames() {
    return false;
  }

  @Override
  public String getQualifiedNameToImport() {
    return null;
  }

  @Override
  public boolean lookingForUseNamespaces() {
    return false;
  }

  @Override
  public boolean isEncounteredDynamicClasses() {
    return encounteredDynamicClasses;
  }

  public static void setSkipPackageLocalCheck(final PsiElement el, final boolean state) {
    // Passing false removes the key instead of storing FALSE, because the check below tests only
    // for presence.
    el.putUserData(skipResolveKey, state ? Boolean.TRUE : null);
  }

  public static boolean toSkipPackageLocalCheck(final PsiElement el) {
    return el.getUserData(skipResolveKey) != null;
  }

  public void setNeedsAllVariants() {
    myNeedsAllVariants = true;
  }

  @Override
  public boolean needsAllVariants() {
    // A subclass that answers true to specificallyAskingToResolveQualifiedNames always needs all
    // variants, whatever the flag.
    return myNeedsAllVariants || specificallyAskingToResolveQualifiedNames();
  }

  @Override
  public boolean isForceImportsForPlace() {
    return myForceImportsForPlace;
  }

  public void setForceImportsForPlace(boolean forceImportsForPlace) {
    myForceImportsForPlace = forceImportsForPlace;
  }

  @Override
  public boolean needPackages() {
    return myProcessingOptions.needPackages();
  }

  /**
   * Field initializers run before the constructor body, so an override applied in the constructor
   * is not reset to DEFAULT_RESOLVE by this line.
   */
  private ProcessingOptions myProcessingOptions = DEFAULT_RESOLVE;

  /**
   * Defaults: declarations in a function body are processed only when the walk arrives from
   * directly inside that function; package imports only when lastParent sits directly in the
   * package statement; package content never; no packages and no class filter.
   */
  public abstract static class ProcessingOptions {
    public boolean toProcessFunctionBodyDeclarations(@Nullable PsiElement lastParent, @NotNull JSFunction fun) {
      return lastParent != null && lastParent.getContext() == fun;
    }

    public boolean toProcessFunctionArguments() {
      return true;
    }

    public boolean toProcessPackageImports(PsiElement lastParent, JSPackageStatementImpl packageStatement) {
      return lastParent != null && packageStatement == lastParent.getParent();
    }

    public boolean toProcessPackageContent(PsiElement lastParent, JSPackageStatementImpl packageStatement) {
      return false;
    }

    public boolean needPackages() {
      return false;
    }

    public @Nullable Condition<JSClass> getFilter() {
      return null;
    }
  }

  @Override
  public @NotNull ProcessingOptions getProcessingOptions() {
    return myProcessingOptions;
  }

  public void setProcessingOptions(@NotNull ProcessingOptions processingOptions) {
    myProcessingOptions = processingOptions;
  }

  public static final ProcessingOptions DEFAULT_RESOLVE = new ProcessingOptions() {};

  protected final AccessibilityProcessingHandler accessibilityProcessingHandler;

  public @NotNull AccessibilityProcessingHandler getAccessibilityProcessingHandler() {
    return accessibilityProcessingHandler;
  }

  @Override
  public void configureClassScope(@Nullable JSClass clazzOfContext) {
    accessibilityProcessingHandler.configureClassScope(clazzOfContext);
  }

  @Override
  public void setAllowUnqualifiedStaticsFromInstance(boolean allowUnqualifiedStaticsFromInstance) {
    accessibilityProcessingHandler.setAllowUnqualifiedStaticsFromInstance(allowUnqualifiedStaticsFromInstance);
  }

  @Override
  public void setTypeName(String _qualifiedName) {
  }

  @Override
  public boolean skipTopLevelItems() {
    // Requires a name whenever a place is given.
    assert myName != null || place == null;
    return false;
  }

  @Override
  public boolean needTopLevelClassName(String shortName) {
    assert myName != null || place == null;
    return true;
  }

  @Override
  public boolean isProcessStatics() {
    return getAccessibilityProcessingHandler().isProcessStatics();
  }

  @Override
  public void setProcessStatics(boolean value) {
    getAccessibilityProcessingHandler().setProcessStatics(value);
  }

  @Override
  public @Nullable PsiElement getPlace() {
    return place;
  }

  /**
   * One saved nesting level per open INHERITED_CLASSES_STARTED; it is empty outside
   * inherited-classes processing.
   */
  private final List<Integer> inheritedClassesNestingLevelStack = new ArrayList<>();
}
