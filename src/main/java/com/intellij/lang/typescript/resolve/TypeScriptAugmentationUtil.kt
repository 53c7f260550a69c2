/*
 * Finds the ambient module declarations that augment other modules and returns them for a given
 * module. It does not search per module: getModuleAugmentations picks a scope element and caches
 * one map, from each augmented module to its augmentations, on that element.
 * getModuleAugmentationsImpl builds the map by resolving every augmentation through
 * resolveAugmentation. With the registry flag on, resolveAugmentation also follows `export *`
 * chains recursively. The cache is invalidated by index and project-root trackers and by a private
 * tracker, which isAcceptable bumps whenever a cached element is found unusable.
 */
package com.intellij.lang.typescript.resolve

import com.intellij.lang.ecmascript6.psi.ES6ExportDeclaration
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil
import com.intellij.lang.javascript.library.JSCorePredefinedLibrariesProviderSupport
import com.intellij.lang.javascript.psi.JSFile
import com.intellij.lang.javascript.psi.JSNamedElement
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule
import com.intellij.lang.javascript.psi.resolve.JSModuleReferenceContributorSupport
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil
import com.intellij.lang.javascript.psi.util.getStubSafeChildren
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.roots.ProjectRootModificationTracker
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.SimpleModificationTracker
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.findPsiFile
import com.intellij.psi.PsiElement
import com.intellij.psi.util.CachedValue
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiUtilCore
import com.intellij.util.containers.MultiMap

import kotlin.jvm.JvmStatic

/**
 * Cache key on the scope element whose value maps each augmented module to the augmentations that
 * target it.
 */
private val KEY: Key<CachedValue<Map<PsiElement, Collection<PsiElement>>>> = Key.create("module.aug.non.filtered")

/** Provides access to top-level module augmentations for a given TypeScript module. */
object TypeScriptAugmentationUtil {
  // Part of every cached map's dependencies, so bumping it makes all cached maps stale on their
  // next read.
  private val augmentationInvalidationTracker = SimpleModificationTracker()

  /**
   * Returns the distinct augmentations of all [modules] that are visible from [context].
   */
  @JvmStatic
  fun getAugmentations(context: PsiElement, modules: Collection<PsiElement>): List<PsiElement> {
    // The first distinct avoids looking up a module twice, and the second merges augmentations
    // shared by several modules. For example, modules [A, A, B], where X augments both A and B,
    // yield [X] once.
    return modules
      .asSequence()
      .distinct()
      .flatMap { getModuleAugmentations(context, it).asSequence() }
      .distinct()
      .toList()
  }

  /** Returns the augmentations of [module] that are visible from [context]. */
  @JvmStatic
  fun getModuleAugmentations(context: PsiElement, module: PsiElement): Collection<PsiElement> {
    // No scope, such as for a React predefined library file, means no augmentations.
    val scopeElement = calculateAugmentationScope(context) ?: return emptyList()
    // The map is computed once per scope element and shared by every module looked up within that
    // scope.
    val result = CachedValuesManager.getCachedValue(scopeElement, KEY) {
      val map = getModuleAugmentationsImpl(scopeElement)
      val moduleReferenceContributorSupport = JSModuleReferenceContributorSupport.getInstance()
      CachedValueProvider.Result
        .create(
          map,
          augmentationInvalidationTracker,
          moduleReferenceContributorSupport.getES6ImportDeclarationPartIndexModificationTracker(scopeElement),
          moduleReferenceContributorSupport.getModuleNameIndexModificationTracker(scopeElement),
          moduleReferenceContributorSupport.getSideEffectImportIndexModificationTracker(scopeElement),
          ProjectRootModificationTracker.getInstance(scopeElement.project)
        )
    }.getOrDefault(module, emptyList())
    // An invalid or fileless element has already bumped the private tracker, so the recursive call
    // finds the cached map stale and rebuilds it.
    if (result.any { !isAcceptable(it) }) {
      // skip cache
      return getModuleAugmentations(context, module)
    }
    return result
  }

  private fun getModuleAugmentationsImpl(scopeElement: PsiElement): Map<PsiElement, Collection<PsiElement>> {
    val project = scopeElement.project
    val augmentationModules = TypeScriptUtil.getAllAugmentationModules(project, scopeElement)
    if (augmentationModules.isEmpty()) return emptyMap()
    // An augmentation that resolves to several modules is added under each one, and a module can
    // collect several augmentations.
    val result: MultiMap<PsiElement, PsiElement> = MultiMap.create()
    for (augmentation in augmentationModules) {
      // Lets a long scan over all augmentation modules be cancelled.
      ProgressManager.checkCanceled()
      val augmentedModules = resolveAugmentation(augmentation)

      for (augmentedModule in augmentedModules) {
        ProgressManager.checkCanceled()
        result.putValue(augmentedModule, augmentation)
      }
    }
    return result.freezeValues()
  }

  /**
   * Resolves the modules augmented by [augmentation]; with deep resolving enabled, also the modules
   * re-exported via `export *` that declare any of its names.
   */
  @JvmStatic
  fun resolveAugmentation(augmentation: PsiElement): Collection<PsiElement> {
    val augmentedModules = JSFileReferencesUtil.resolveModuleReferences(augmentation)

    // With the flag off, only the directly referenced modules count.
    if (!Registry.`is`("typescript.augmentation.deep.resolving.enabled")) {
      return augmentedModules
    }

    // The names declared inside the augmentation, used to decide which re-exporting modules it
    // also augments.
    val augmentedNames =
      augmentation.getStubSafeChildren(PsiElement::class)
        .filterIsInstance<JSNamedElement>()
        .mapNotNull(JSNamedElement::getName)
    val result = augmentedModules.toMutableSet()
    for (augmentedModule in augmentedModules) {
      // Each starting module gets a fresh visited set so that `export *` cycles end, while found
      // modules go into the shared result set.
      processExportDeclarations(augmentedNames, augmentedModule, result, LinkedHashSet())
    }
    return result
  }

  // Both failure paths bump the tracker, which forces the cached map to be rebuilt rather than
  // serving dead elements.
  private fun isAcceptable(element: PsiElement): Boolean {
    ProgressManager.checkCanceled()
    if (!element.isValid) {
      augmentationInvalidationTracker.incModificationCount()
      return false
    }
    val containingFile = element.containingFile
    val virtualFile = containingFile?.originalFile?.virtualFile
    if (virtualFile == null) {
      augmentationInvalidationTracker.incModificationCount()
      return false
    }
    return true
  }

  private fun processExportDeclarations(names: Collection<String>, module: PsiElement,
                                        result: MutableSet<PsiElement>,
                                        visitedModules: MutableSet<PsiElement>) {
    // Marking the module before walking its exports stops cycles in which two modules re-export
    // each other.
    visitedModules.add(module)
    for (exportDeclaration in JSStubBasedPsiTreeUtil.getChildrenByType(module, ES6PsiUtil.DECLARATIONS)) {
      // Only `export * from ...` declarations are followed, and those without a from clause are
      // skipped.
      if (exportDeclaration !is ES6ExportDeclaration || !exportDeclaration.isExportAll) continue
      val fromClause = exportDeclaration.fromClause
      val from = fromClause?.referenceText ?: continue

      // todo also process ambient TypeScriptModules?
      for (reference in JSFileReferencesUtil.resolveModuleReferenceWithoutMerge(exportDeclaration, from)) {
        if (visitedModules.contains(reference)) continue

        // TODO this is simplification - need to keep track of all re-exported elements
        if (names.any { JSStubBasedPsiTreeUtil.resolveLocally(it, reference) != null }) {
          result.add(reference)
        }
        processExportDeclarations(names, reference, result, visitedModules)
      }
    }
  }

  /**
   * Checks whether the given [candidate] is an ambient module declared either in a CommonJS file
   * or in an ambient module that is not itself located in an external module.
   */
  @JvmStatic
  fun isExternalModuleAugmentation(candidate: PsiElement): Boolean {
    if (candidate !is TypeScriptModule || !TypeScriptPsiUtil.isAmbientModule(candidate)) {
      return false
    }
    val exportScope: PsiElement? = ES6PsiUtil.getExportScope(candidate)
    // A top-level `declare module "x"` counts when its file is CommonJS. A nested one counts only
    // if its enclosing ambient module itself sits outside an external module.
    return when (exportScope) {
      is JSFile -> exportScope.isCommonJSModule
      is TypeScriptModule -> {
        if (!TypeScriptPsiUtil.isAmbientModule(exportScope)) return false
        val secondLevelParent = ES6PsiUtil.getExportScope(exportScope)
        secondLevelParent != null && !ES6PsiUtil.isExternalModule(secondLevelParent)
      }
      else -> false
    }
  }

  /**
   * Returns the element the augmentations for [context] are cached on: the tsconfig file, the package.json
   * outside node_modules or the containing file.
   */
  @JvmStatic
  fun calculateAugmentationScope(context: PsiElement): PsiElement? {
    val contextFile = context.containingFile
    // The tsconfig file has priority. Otherwise, if there is no virtual file, the result is null,
    // React predefined library files also give null, and the rest use the package.json outside
    // node_modules or fall back to the containing file.
    return (TypeScriptConfigUtil.getConfigForPsiFile(contextFile, true)?.configFile?.let { it.findPsiFile(context.project) })
           ?: PsiUtilCore.getVirtualFile(context)?.let {
             if (JSCorePredefinedLibrariesProviderSupport.instance.getReactPredefinedLibraryFiles().contains(it)) {
               return null
             }
             return TypeScriptUtil.getPackageJsonOutsideNodeModules(it)?.let { context.manager.findFile(it) } ?: contextFile
           }
  }
}
