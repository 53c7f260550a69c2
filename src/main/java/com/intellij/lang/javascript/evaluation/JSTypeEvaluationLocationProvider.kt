/*
 * Keeps, per thread, the PSI element that JS type evaluation is running for, plus whether gist
 * calculation is in progress, and resolves that element's TypeScript config on demand. Code sets
 * this state through scoped wrappers: withTypeEvaluationLocation only sets it when none exists,
 * the Forced variants and withGistCalculation always replace it and then restore the previous one.
 * Readers use the getter properties, which see only the current thread's state. Two listeners push
 * and pop state around poly-symbol reference providing and symbol queries, and a facade service
 * forwards to the same entry points.
 */
package com.intellij.lang.javascript.evaluation

import com.intellij.javascript.JSBuiltInTypeEngineEvaluation
import com.intellij.javascript.jsPsiContext
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil
import com.intellij.model.Symbol
import com.intellij.model.psi.PsiExternalReferenceHost
import com.intellij.openapi.diagnostic.Logger
import com.intellij.polySymbols.query.PolySymbolQueryExecutorListener
import com.intellij.polySymbols.query.PolySymbolQueryParams
import com.intellij.polySymbols.references.PsiPolySymbolReferenceProviderListener
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import java.util.function.Supplier

object JSTypeEvaluationLocationProvider {
  /**
   * Holds the current thread's state; null means no location is set.
   */
  private val evaluationLocation: ThreadLocal<State> = ThreadLocal<State>()
  /**
   * Depth of nested symbol queries on this thread; absent when no query is running.
   */
  private val nestingLevel: ThreadLocal<Int> = ThreadLocal<Int>()

  @JvmStatic
  fun <T> withTypeEvaluationLocation(location: PsiElement?, supplier: () -> T): T {
    return withTypeEvaluationLocationImpl(location, supplier)
  }

  /**
   * A null location runs the supplier without touching state. When an outer call already set a
   * location, it is kept, so the outermost location wins.
   */
  private inline fun <T> withTypeEvaluationLocationImpl(location: PsiElement?, crossinline supplier: () -> T): T {
    if (location == null) {
      return supplier()
    }
    val prevState = evaluationLocation.get()
    val shouldResetLocation = prevState == null
    if (prevState == null) {
      evaluationLocation.set(State(location, false))
    }
    try {
      // only the outermost call may switch to the built-in type engine
      if (shouldResetLocation) {
        val dialectHandler = JSDialectSpecificHandlersFactory.forElement(location)
        if (dialectHandler.shouldForceBuiltInTypeEngine(location)) {
          return JSBuiltInTypeEngineEvaluation.forceTypeEngine {
            supplier()
          }
        }
      }
      return supplier()
    }
    finally {
      if (shouldResetLocation) {
        // Only the call that created the state clears it; nested calls leave the outer state in
        // place.
        evaluationLocation.remove()
      }
    }
  }

  @JvmStatic
  fun withTypeEvaluationLocation(location: PsiElement?, runnable: Runnable) {
    withTypeEvaluationLocationImpl(location) { runnable.run() }
  }


  @JvmStatic
  fun <T> withTypeEvaluationLocationForced(location: PsiElement?, supplier: () -> T): T {
    // Unlike the non-forced variant, this always replaces the current state for the duration of
    // the supplier and then restores the previous state exactly, or removes it if there was none.
    return location?.let {
      val prevState = evaluationLocation.get()
      evaluationLocation.set(State(location, false))
      try {
        return supplier()
      }
      finally {
        if (prevState == null) {
          evaluationLocation.remove()
        }
        else {
          evaluationLocation.set(prevState)
        }
      }
    } ?: supplier()
  }


  @JvmStatic
  fun withTypeEvaluationLocationForced(location: PsiElement?, runnable: Runnable) {
    withTypeEvaluationLocationForced(location) { runnable.run() }
  }


  @JvmStatic
  fun withGistCalculation(location: PsiElement?, runnable: Runnable) {
    val prevState = evaluationLocation.get()
    // The state is set even when location is null; tsConfig then resolves to null while
    // isCalculatingGists reads true.
    evaluationLocation.set(State(location, true))
    try {
      runnable.run()
    } finally {
      if (prevState == null) {
        evaluationLocation.remove()
      } else {
        evaluationLocation.set(prevState)
      }
    }
  }


  /**
   * The location becomes the containing file only if none is set yet, so an outer location decides
   * the config. The value is cached on the resolved config file, shared by every file evaluated
   * under that config, and falls back to the file itself when no config file resolves.
   */
  fun <T> getCachedValueOnCurrentTsConfig(location: PsiElement, provider: CachedValueProvider<T>): T {
    val file = location.containingFile
    return withTypeEvaluationLocation(file) {
      val dataHolder = typeEvaluationConfigFile ?: file
      CachedValuesManager.getManager(location.project).getCachedValue(dataHolder, provider)
    }
  }


  @JvmStatic
  fun assertLocationIsSet() {
    // Kotlin assert is checked only when JVM assertions are enabled; otherwise this does nothing.
    assert(typeEvaluationLocation != null) { "JS type evaluation location is not set" }
  }


  /**
   * Checks that JS type evaluation location is set; the error message names the file of the given element.
   * Useful to find out where exactly to set this location.
   *
   * @param element target element
   */
  @JvmStatic
  fun assertLocationIsSetFor(element: PsiElement?) {
    assert(typeEvaluationLocation != null) {
      val virtualFile = element?.containingFile?.virtualFile
      val path = virtualFile?.path ?: "unknown file"
      "JS type evaluation location is not set for ${path}"
    }
  }

  @JvmStatic
  val typeEvaluationLocation: PsiElement?
    get() = evaluationLocation.get()?.location

  @JvmStatic
  val typeEvaluationConfig: TypeScriptConfig?
    get() = evaluationLocation.get()?.tsConfig

  @JvmStatic
  val typeEvaluationConfigFile: PsiFile?
    get() = evaluationLocation.get()?.tsConfigFile

  /**
   * Reads false when no state is set.
   */
  @JvmStatic
  val isCalculatingGists: Boolean
    get() = evaluationLocation.get()?.calculatingGists ?: false

  private enum class Source {REGULAR, POLY_SYMBOL_QUERY, POLY_SYMBOL_REFERENCES}

  /**
   * prevState is filled only by the reference-provider listener, which uses it to restore the
   * outer state.
   */
  private data class State(
    val location: PsiElement?,
    val calculatingGists: Boolean,
    val source: Source = Source.REGULAR,
    val prevState: State? = null,
  ) {
    /**
     * Resolved on first read and then kept; an invalid location yields null. PUBLICATION lets
     * concurrent readers compute it, and the first result published is kept.
     */
    val tsConfig: TypeScriptConfig? by lazy(LazyThreadSafetyMode.PUBLICATION) {
      location?.takeIf { it.isValid }?.containingFile?.let {
        TypeScriptConfigUtil.getPreferableConfig(it, false)
      }
    }

    val tsConfigFile: PsiFile? by lazy(LazyThreadSafetyMode.PUBLICATION) {
      tsConfig?.configFile?.let {
        location?.manager?.findFile(it)
      }
    }
  }

  class JSTypeEvaluationLocationPolySymbolReferenceProviderListener : PsiPolySymbolReferenceProviderListener {
    override fun beforeProvideReferences(referenceHost: PsiExternalReferenceHost, targetSymbol: Symbol?) {
      // Only symbols with a JS PSI context are handled; afterProvideReferences applies the same
      // check so pushes and pops stay paired.
      targetSymbol?.jsPsiContext() != null || return
      val curState = evaluationLocation.get()
      // Pushes a new state even when one exists, chaining the current one so it can be restored
      // afterwards.
      evaluationLocation.set(State(referenceHost, false, Source.POLY_SYMBOL_REFERENCES, curState))
    }

    override fun afterProvideReferences(referenceHost: PsiExternalReferenceHost, targetSymbol: Symbol?) {
      targetSymbol?.jsPsiContext() != null || return
      val curState = evaluationLocation.get()
      // Pops only when the top state is the one this host pushed; otherwise the state is left
      // untouched and an error is logged.
      if (curState?.source == Source.POLY_SYMBOL_REFERENCES && curState.location == referenceHost) {
        if (curState.prevState != null) {
          evaluationLocation.set(curState.prevState)
        }
        else {
          evaluationLocation.remove()
        }
      }
      else {
        Logger.getInstance(JSTypeEvaluationLocationPolySymbolReferenceProviderListener::class.java)
          .error("Expected state with $referenceHost, but got $curState")
      }
    }
  }

  class JSTypeEvaluationLocationSymbolQueryExecutorListener : PolySymbolQueryExecutorListener {
    override fun beforeQuery(queryParams: PolySymbolQueryParams) {
      // Only the outermost query may set a location, and only if none is set. The level always
      // grows: nested queries go 0→1 (state set), 1→2 (nothing); afterQuery then goes 2→1, then
      // 1→0, which clears the state.
      val curNestingLevel = nestingLevel.get() ?: 0
      if (curNestingLevel == 0) {
        queryParams.queryExecutor.location?.let { location ->
          val currentState = evaluationLocation.get()
          if (currentState == null) {
            evaluationLocation.set(State(location, false, Source.POLY_SYMBOL_QUERY))
          }
        }
      }
      nestingLevel.set(curNestingLevel + 1)
    }

    override fun afterQuery(queryParams: PolySymbolQueryParams) {
      val curNestingLevel = nestingLevel.get().also { assert(it != null) } - 1
      if (curNestingLevel == 0) {
        queryParams.queryExecutor.location?.let { location ->
          val currentState = evaluationLocation.get()
          // Removes only a state this listener created for the same location, so a location set by
          // other code survives the query.
          if (currentState != null && currentState.source == Source.POLY_SYMBOL_QUERY && currentState.location == location) {
            evaluationLocation.remove()
          }
        }
        nestingLevel.remove()
      }
      else {
        nestingLevel.set(curNestingLevel)
      }
    }
  }

  /**
   * Adapts the facade's Supplier and Runnable forms to the non-forced withTypeEvaluationLocation.
   */
  class JSTypeEvaluationLocationProviderFacadeServiceImpl : JSTypeEvaluationLocationProviderFacade.Service {

    override fun <T> withTypeEvaluationLocation(location: PsiElement?, supplier: Supplier<T>): T {
      return JSTypeEvaluationLocationProvider.withTypeEvaluationLocation(location) {
        supplier.get()
      }
    }

    override fun withTypeEvaluationLocation(location: PsiElement?, runnable: Runnable) {
      JSTypeEvaluationLocationProvider.withTypeEvaluationLocation(location) {
        runnable.run()
      }
    }
  }
}
