/*
 * Collects the elements a name may resolve to in the symbol indices, graded against the reference
 * at the context. The constructor works out the namespaces the name may belong to and whether it
 * is global. doQualifiedCheck, doUnqualifiedCheck and execute then grade each element against
 * those namespaces, and addLocalResults takes in what a scope walk already found. Every path
 * writes to one result list, guarded by a set that admits each element once, so the first grading
 * an element gets is the one it keeps. getResults reads the list at the end.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.JSUnionType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.ResolveState;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Looks a name up in the symbol indices, from the place of a reference: it knows the namespaces the name may be a
 * member of (the qualifier's for a qualified name, the global one for a plain name) and keeps the elements found
 * there; elements that only have the name are kept as partial matches while nothing better is found.
 */
public class WalkUpResolveProcessor extends BaseJSSymbolProcessor {
  protected final @NotNull String myRequiredName;
  protected final @NotNull PsiFile myBaseFile;
  public final @NotNull PsiElement myContext;
  public final @NotNull JSTypeInfo myTypeInfo;

  private final List<JSTaggedResolveResult> myResults = new ArrayList<>();
  /**
   * Insertion-ordered set of every element already in myResults. It is checked before each add, so
   * an element reached both by the scope walk and by the index appears once.
   */
  private final Set<PsiElement> myResultElements = new LinkedHashSet<>();
  private boolean mySkipDefinitions;
  private boolean myAddOnlyCompleteMatches;
  private boolean myTooManyCandidates;

  public WalkUpResolveProcessor(@NotNull String requiredName, @NotNull PsiFile containingFile, @NotNull PsiElement context) {
    super(requiredName);
    myRequiredName = requiredName;
    myBaseFile = containingFile;
    myContext = context;
    myTypeInfo = new JSTypeInfo(buildContextLevels(context), initGlobalStatusHint(context));
  }

  /**
   * A plain name is global, a member of {@code window} or {@code globalThis} too; a member of another object is not.
   */
  public @NotNull JSTypeInfo.GlobalStatusHint initGlobalStatusHint(@Nullable PsiElement context) {
    // Only a reference expression has a qualifier to judge by; any other context leaves the status
    // open.
    if (!(context instanceof JSReferenceExpression)) return JSTypeInfo.GlobalStatusHint.UNKNOWN;
    JSExpression qualifier = ((JSReferenceExpression)context).getQualifier();
    if (qualifier == null) {
      // An unqualified name in ActionScript may still be a class member, so it is not assumed
      // global.
      return DialectDetector.isActionScript(context) ? JSTypeInfo.GlobalStatusHint.UNKNOWN : JSTypeInfo.GlobalStatusHint.GLOBAL;
    }
    return isGlobalObject(qualifier) ? JSTypeInfo.GlobalStatusHint.GLOBAL : JSTypeInfo.GlobalStatusHint.NON_GLOBAL;
  }

  private static boolean isGlobalObject(@NotNull JSExpression qualifier) {
    if (!(qualifier instanceof JSReferenceExpression) || ((JSReferenceExpression)qualifier).getQualifier() != null) return false;
    String name = ((JSReferenceExpression)qualifier).getReferenceName();
    // Besides window and globalThis, a bare self qualifier counts as the global object too, e.g.
    // self.foo is GLOBAL while a.self.foo is NON_GLOBAL.
    return "window".equals(name) || "globalThis".equals(name) || "self".equals(name);
  }

  private static @NotNull List<JSContextLevel> buildContextLevels(@NotNull PsiElement context) {
    List<JSContextLevel> levels = new ArrayList<>();
    JSExpression qualifier = context instanceof JSReferenceExpression ? ((JSReferenceExpression)context).getQualifier() : null;
    // A qualifier that names the global object takes the unqualified path below, so window.foo is
    // searched like plain foo.
    if (qualifier != null && !isGlobalObject(qualifier)) {
      // For this, the expression type is not consulted; the enclosing context namespace is
      // resolved in the branch further down instead.
      JSType type = qualifier instanceof JSThisExpression ? null : JSTypeUtils.unwrapType(JSResolveUtil.getExpressionJSType(qualifier));
      if (type instanceof JSUnionType) {
        for (JSType member : ((JSUnionType)type).getTypes()) {
          // Only the union members that are namespaces become levels; for a qualifier typed
          // string|Foo, just Foo's namespace is searched.
          if (member instanceof JSNamespace) levels.add(level((JSNamespace)member));
        }
      }
      else if (type instanceof JSNamespace) {
        levels.add(level((JSNamespace)type));
      }
      else if (qualifier instanceof JSThisExpression) {
        JSNamespace thisNamespace = JSContextResolver.resolveContext(qualifier);
        if (thisNamespace != null) levels.add(level(thisNamespace));
      }
      // A qualified name never gets the global level. If the qualifier's type gave no namespace,
      // the list stays empty and doQualifiedCheck can only grade PARTIAL.
      return levels;
    }
    if (DialectDetector.isActionScript(context)) {
      JSNamespace classNamespace = JSContextResolver.resolveContext(context);
      if (classNamespace != null) levels.add(level(classNamespace));
    }
    // The global level is appended last, after an ActionScript class namespace. On an ordinal tie
    // in doQualifiedCheck the earlier level is kept, so the class namespace wins.
    levels.add(new JSContextLevel(JSNamedTypeFactory.createNamespace((JSQualifiedName)null, JSTypeSourceFactory.createTypeSource(context, true),
                                                                     JSTypeContext.STATIC, false), false));
    return levels;
  }

  private static @NotNull JSContextLevel level(@NotNull JSNamespace namespace) {
    // The flag is true only when the namespace comes from a JSDoc comment.
    return new JSContextLevel(namespace, namespace.getSourceElement() instanceof JSDocComment);
  }

  public @NotNull String getRequiredName() {
    return myRequiredName;
  }

  public @NotNull PsiFile getBaseFile() {
    return myBaseFile;
  }

  public @NotNull PsiElement getContext() {
    return myContext;
  }

  public @NotNull JSTypeInfo getTypeInfo() {
    return myTypeInfo;
  }

  public void setSkipDefinitions(boolean skipDefinitions) {
    mySkipDefinitions = skipDefinitions;
  }

  public void forceSetAddOnlyCompleteMatches() {
    myAddOnlyCompleteMatches = true;
  }

  public boolean addOnlyCompleteMatches() {
    return myAddOnlyCompleteMatches;
  }

  public void setTooManyCandidates() {
    myTooManyCandidates = true;
  }

  /**
   * Declarations in another module are not global, so they are not looked at.
   */
  public boolean acceptsFile(@NotNull PsiFile file) {
    // An invalid file is rejected even when it is the base file. A module file is accepted only
    // when it is the base file.
    return file.isValid() && (file == myBaseFile || !ES6PsiUtil.isExternalModule(file));
  }

  /**
   * Takes the results the walk over the enclosing scopes found, as complete matches.
   */
  public void addLocalResults(@NotNull ResultSink sink) {
    List<PsiElement> results = sink.getResults();
    if (results == null) return;
    for (PsiElement element : results) {
      // The set check comes first, so an element already graded by the index keeps that grading
      // and is not added again as complete.
      if (element != null && myResultElements.add(element)) {
        myResults.add(new JSTaggedResolveResult(new JSResolveResult(element)));
      }
    }
  }

  /**
   * An element with a qualified name: kept when it lies in one of the namespaces of the place.
   */
  public void doQualifiedCheck(@NotNull JSPsiElementBase element) {
    // The match is by name only, and a definition being skipped never reaches grading.
    if (!myRequiredName.equals(element.getName()) || isSkippedDefinition(element)) return;
    // PARTIAL is the floor. With no context levels, or no level grading better, the element is
    // passed on as PARTIAL with no namespace.
    MatchType best = MatchType.PARTIAL;
    JSNamespace bestNamespace = null;
    for (JSContextLevel level : myTypeInfo.myContextLevels) {
      String qName = JSIndexBasedResolveUtil.getQualifiedNameToIndex(myRequiredName, level.myNamespace, false);
      MatchType match = getMatchType(element, qName, level.myNamespace);
      // Lower ordinal means a better match. A strict comparison keeps the first level that reaches
      // the best grade.
      if (match.ordinal() < best.ordinal()) {
        best = match;
        bestNamespace = level.myNamespace;
      }
    }
    addResult(element, best, bestNamespace);
  }

  /**
   * An element found by its name alone.
   */
  public void doUnqualifiedCheck(@NotNull PsiElement element) {
    if (element instanceof JSPsiElementBase) {
      doQualifiedCheck((JSPsiElementBase)element);
    }
    else if (element instanceof PsiNamedElement && myRequiredName.equals(((PsiNamedElement)element).getName())) {
      // Non-JS named elements have no namespace to check, so a name match is all they can offer.
      addResult(element, MatchType.PARTIAL, null);
    }
  }

  private boolean isSkippedDefinition(@NotNull PsiElement element) {
    // The strict flag is false, so the element itself counts when it is a definition expression.
    return mySkipDefinitions && PsiTreeUtil.getParentOfType(element, JSDefinitionExpression.class, false) != null;
  }

  private void addResult(@NotNull PsiElement element, @NotNull MatchType match, @Nullable JSNamespace namespace) {
    // This filter runs before the set add, so a PARTIAL match dropped here is not recorded, and
    // the same element can still be added later if it grades better.
    if (match == MatchType.NOMATCH || match == MatchType.PARTIAL && myAddOnlyCompleteMatches) return;
    if (!myResultElements.add(element)) return;
    if (match == MatchType.COMPLETE) {
      myResults.add(new JSTaggedResolveResult(new JSResolveResult(element)));
    }
    else if (match == MatchType.COMPLETE_WITH_CONTEXT) {
      // When the context namespace is STATIC the element is flagged as an inaccessible instance
      // member. Otherwise, including a null namespace, it is flagged as an inaccessible static
      // member.
      JSResolveResult.ProblemKind problem = namespace != null && namespace.getJSContext() == JSContext.STATIC
                                            ? JSResolveResult.ProblemKind.INSTANCE_MEMBER_INACCESSIBLE
                                            : JSResolveResult.ProblemKind.STATIC_MEMBER_INACCESSIBLE;
      // It carries no PARTIAL tag, so getResults counts it as complete even though it holds a
      // problem.
      myResults.add(new JSTaggedResolveResult(new JSResolveResult(element, null, problem)));
    }
    else {
      myResults.add(new JSTaggedResolveResult(new JSResolveResult(element), JSTaggedResolveResult.ResolveResultTag.PARTIAL));
    }
  }

  public @NotNull List<JSTaggedResolveResult> getTaggedResolveResults() {
    return myResults;
  }

  /**
   * The complete matches, or the partial ones when there is none; too many candidates give a result saying so.
   */
  public ResolveResult @NotNull [] getResults() {
    List<ResolveResult> complete = new ArrayList<>();
    List<ResolveResult> partial = new ArrayList<>();
    for (JSTaggedResolveResult result : myResults) {
      (result.hasTag(JSTaggedResolveResult.ResolveResultTag.PARTIAL) ? partial : complete).add(result.result);
    }
    // When there are no complete matches, the too-many-candidates marker takes precedence over any
    // partial ones found.
    if (complete.isEmpty() && myTooManyCandidates) return JSResolveResult.tooManyCandidatesResult();
    return (complete.isEmpty() ? partial : complete).toArray(ResolveResult.EMPTY_ARRAY);
  }

  @Override
  public boolean execute(@NotNull PsiElement element, @NotNull ResolveState state) {
    if (element instanceof JSPsiElementBase) doQualifiedCheck((JSPsiElementBase)element);
    // The walk is never stopped: every element is graded, and only JS elements are considered
    // here.
    return true;
  }
}
