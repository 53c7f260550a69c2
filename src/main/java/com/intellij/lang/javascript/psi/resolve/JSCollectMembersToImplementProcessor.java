/*
 * Collects the functions and fields declared by the interfaces a class implements and hands them
 * to a subclass through processMembers. On reaching a class, it runs each implemented interface's
 * declarations through one lazily created sink processor, skipping interfaces not allowed at place
 * and those the ActionScript class declares implicitly. The walk over interfaces stops at the
 * first one whose processing asks to stop, unless processAll is set. ActionScript sinks may get
 * their processor from ActionScriptPsiExtensions; otherwise an inline processor filters the
 * members.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.flex.ActionScriptPsiExtensions;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.impl.ActionScriptClassBase;
import com.intellij.lang.javascript.psi.util.JSClassUtils;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class JSCollectMembersToImplementProcessor extends ResolveProcessor {
  private final boolean myProcessAll;
  /**
   * Built on first use and then shared, so every class reached feeds the same sink processor and
   * its accumulated results.
   */
  private final NotNullLazyValue<JSSinkResolveProcessor> myInterfacesProcessor = NotNullLazyValue.lazy(
    () -> createProcessor(createResultSink())
  );

  public JSCollectMembersToImplementProcessor(final PsiElement place, boolean processAll) {
    super(null, place);
    myProcessAll = processAll;
    setToSkipClassDeclarationsOnce(true);
    setToProcessHierarchy(true);
    setToProcessMembers(false);
    setTypeContext(true);
  }

  @Override
  public boolean execute(@NotNull final PsiElement element, @NotNull final ResolveState state) {
    if (element instanceof JSClass jsClass) {
      // Returning false ends the hierarchy walk when a subclass rejects the class.
      if (!shouldProcessClass(jsClass)) return false;

      JSSinkResolveProcessor processor = myInterfacesProcessor.getValue();
      Collection<JSClass> implicitlyImplemented = element instanceof ActionScriptClassBase classBase ?
                                                  classBase.getImplicitlyDeclaredInterfaces() : Collections.<JSClass>emptyList();

      for (final JSClass clazz : jsClass.getImplementedInterfaces()) {
        if (!JSClassUtils.isAllowImplementation(clazz, place) || implicitlyImplemented.contains(clazz)) continue;
        boolean next = clazz.processDeclarations(processor, ResolveState.initial(), clazz, clazz);
        // A false result means the sink processor asked to stop; with processAll the remaining
        // interfaces are still visited.
        if (!next && !myProcessAll) break;

      }

      final List<PsiElement> results = processor.getResults();
      // Null results on a TypeScript class return true so the walk goes on to further classes; in
      // any other case the walk stops after this class.
      if (results != null) {
        processMembers(results);
      }
      else if (DialectDetector.isTypeScript(jsClass)) {
        return true;
      }

      return false;
    }

    return true;
  }

  protected boolean shouldProcessClass(@NotNull JSClass jsClass) {
    return true;
  }

  @NotNull
  private JSSinkResolveProcessor createProcessor(@NotNull ResultSink sink) {
    // For ActionScript the extension is tried first, and a null from it falls through to the
    // generic processor.
    JSSinkResolveProcessor result = sink.isActionScript() ?
                          ActionScriptPsiExtensions.getInstance().newCollectMembersToImplementProcessor(sink) :
                          null;
    if (result != null) return result;

    result = new SinkResolveProcessor<ResultSink>(sink) {
      {
        setToProcessHierarchy(true);
        setToProcessActionScriptImplicits(false);
      }

      @Override
      public boolean execute(@NotNull final PsiElement element, @NotNull final ResolveState state) {
        if (element instanceof JSFunction) {
          JSClass clazz = JSUtils.getMemberContainingClass(element);
          // Constructors, and any function declared in a class whose qualified name is "Object",
          // are skipped; returning true means skip and keep going.
          if (clazz != null && "Object".equals(clazz.getQualifiedName()) ||
              ((JSFunction)element).isConstructor()) {
            return true;
          }
        }
        else if (!(element instanceof JSField)) {
          // Anything that is neither a function nor a field is ignored.
          return true;
        }
        // When place is a constructor, fields are skipped as well, so only functions reach the
        // sink.
        if (place instanceof JSFunction && ((JSFunction)place).isConstructor() && element instanceof JSField) return true;
        // Remaining non-constructor functions and fields are passed to the sink.
        return super.execute(element, state);
      }
    };

    return result;
  }

  protected abstract void processMembers(@NotNull final List<? extends PsiElement> results);

  @NotNull
  protected abstract ResultSink createResultSink();
}
