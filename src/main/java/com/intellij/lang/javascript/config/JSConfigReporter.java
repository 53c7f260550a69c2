/*
 * Writes a plain-text report on how a JavaScript or TypeScript file is configured to a print
 * stream. It covers the chosen tsconfig, the nearest Flow config and the nearest package.json, and
 * shows how each of them maps the given module names. report runs the three sections in a fixed
 * order: TypeScript, then Flow, then package.json. Each section prints its own header line, and
 * when no config is found it prints "none" and the report goes on. The sections share no state;
 * each one gets the same file, module names and stream.
 */
package com.intellij.lang.javascript.config;

import com.intellij.idea.FileConfigurationReporter;
import com.intellij.json.psi.JsonFile;
import com.intellij.json.psi.JsonProperty;
import com.intellij.json.psi.JsonStringLiteral;
import com.intellij.json.psi.JsonValue;
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil;
import com.intellij.lang.javascript.buildTools.npm.PackageJsonCommonUtil;
import com.intellij.lang.javascript.flow.flowconfig.FlowJSConfig;
import com.intellij.lang.javascript.flow.flowconfig.FlowJSConfigService;
import com.intellij.lang.javascript.frameworks.modules.JSModuleMapping;
import com.intellij.lang.javascript.frameworks.modules.JSModulePathSubstitution;
import com.intellij.lang.javascript.frameworks.modules.JSPathMappingsUtil;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells the host which tsconfig.json, .flowconfig and package.json apply to a file, what the code reads from them, and
 * where they take module names.
 */
public final class JSConfigReporter implements FileConfigurationReporter {
  @Override
  public void report(@NotNull Project project, @NotNull VirtualFile file, @NotNull List<String> moduleNames, @NotNull PrintStream out) {
    // The TypeScript config is chosen from the PSI file of the virtual file; a null config prints
    // only the "tsconfig: none" header.
    reportTypeScriptConfig(TypeScriptConfigUtil.getPreferableConfig(PsiManager.getInstance(project).findFile(file), false), file,
                           moduleNames, out);
    reportFlowConfig(project, FlowJSConfigService.getService(project).getNearestConfig(file, true), file, moduleNames, out);
    reportPackageJson(project, file, moduleNames, out);
  }

  private static void reportTypeScriptConfig(@Nullable TypeScriptConfig config, @NotNull VirtualFile file, @NotNull List<String> moduleNames,
                                             @NotNull PrintStream out) {
    if (config == null) {
      out.println("tsconfig: none");
      return;
    }
    // The header names the config file and says whether it covers the file, so a config that
    // excludes the file is still reported in full.
    out.println("tsconfig: " + config.getConfigFile().getPath() + (config.isIncludedFile(file, true) ? " (includes the file)" : " (does not include the file)"));
    // Each config this one extends gets its own line, in the order getDependencies returns them.
    for (VirtualFile dependency : config.getDependencies()) out.println("  extends: " + dependency.getPath());
    out.println("  target: " + config.getLanguageTarget().targetName + ", module: " + config.getModule().name().toLowerCase(Locale.ROOT) +
                ", moduleResolution: " + config.getEffectiveModuleResolution().name().toLowerCase(Locale.ROOT));
    // strict is read from the raw option text, so it prints true only when that text is exactly
    // "true"; the other flags come from the config's own getters.
    out.println("  strict: " + "true".equals(config.getRawCompilerOption(TypeScriptConfig.STRICT)) + ", strictNullChecks: " + config.strictNullChecks() +
                ", noImplicitAny: " + config.noImplicitAny() + ", noImplicitThis: " + config.noImplicitThis() +
                ", strictBindCallApply: " + config.strictBindCallApply());
    out.println("  allowJs: " + config.allowJs() + ", checkJs: " + config.checkJs() + ", jsx: " + config.jsx() + ", lib: " + config.getLibNames() +
                ", types: " + config.getTypes());
    // Module paths below resolve against baseUrl when it is set, else against the config's
    // directory, but the printed baseUrl stays null when the option is absent so the report shows
    // only what was configured.
    VirtualFile base = config.getBaseUrl() != null ? config.getBaseUrl() : config.getConfigDirectory();
    out.println("  baseUrl: " + (config.getBaseUrl() != null ? base.getPath() : null));
    for (JSModulePathSubstitution substitution : config.getPathMappings().getSubstitutions()) {
      List<String> mappings = new ArrayList<>();
      for (JSModuleMapping mapping : substitution.getMappings()) mappings.add(mapping.getMapping());
      out.println("  paths: " + substitution.getPattern() + " -> " + String.join(", ", mappings));
    }
    // Each module name goes through the same path mappings, and each resulting target is passed to
    // the helper together with base; a name that matches no pattern prints "no mapping".
    for (String name : moduleNames) {
      List<String> paths = new ArrayList<>();
      for (JSModuleMapping mapping : JSPathMappingsUtil.substituteMappings(name, config.getPathMappings())) {
        paths.add(JSPathMappingsUtil.getStringPathRelativeBaseUrlOrSelfIfAbsolute(base, mapping.getMapping()));
      }
      out.println("  module " + name + " -> " + (paths.isEmpty() ? "no mapping" : String.join(", ", paths)));
    }
  }

  private static void reportFlowConfig(@NotNull Project project, @Nullable FlowJSConfig config, @NotNull VirtualFile file,
                                       @NotNull List<String> moduleNames, @NotNull PrintStream out) {
    if (config == null) {
      out.println("flowconfig: none");
      return;
    }
    // The header shows whether the config is the project's own or a library's.
    out.println("flowconfig: " + config.getConfigFile().getPath() + (config.isProjectConfig() ? " (project config)" : " (library config)"));
    // Inclusion and ignoring are asked and printed as two separate answers, not folded into one
    // verdict.
    out.println("  included: " + config.isFileIncluded(file) + ", ignored: " + config.isFileIgnored(file));
    // A config without a module mapping prints "none"; otherwise the mapping object's own string
    // form is printed.
    out.println("  module mapping: " + (config.getMapping() != null ? config.getMapping() : "none"));
    for (String name : moduleNames) {
      List<String> paths = new ArrayList<>();
      // Flow resolves each name against the project, every file it returns is listed, and an empty
      // result prints "no module".
      for (VirtualFile module : config.resolveModule(project, name)) paths.add(module.getPath());
      out.println("  module " + name + " -> " + (paths.isEmpty() ? "no module" : String.join(", ", paths)));
    }
  }

  private static void reportPackageJson(@NotNull Project project, @NotNull VirtualFile file, @NotNull List<String> moduleNames,
                                        @NotNull PrintStream out) {
    JsonFile packageJson = null;
    // Walks up from the file's folder and stops at the first folder that yields a package.json
    // file, so the nearest one wins.
    for (VirtualFile dir = file.getParent(); dir != null && packageJson == null; dir = dir.getParent()) {
      VirtualFile child = dir.findChild("package.json");
      // When the check fails or the PSI file doesn't convert, packageJson stays null and the walk
      // continues to the parent folder.
      if (PackageJsonCommonUtil.isPackageJsonFile(child)) packageJson = PackageJsonCommonUtil.asPackageJsonFile(PsiManager.getInstance(project).findFile(child));
    }
    if (packageJson == null) {
      out.println("package.json: none");
      return;
    }
    out.println("package.json: " + packageJson.getVirtualFile().getPath());
    // Each dependency property sits in a section object whose parent property names the section,
    // such as "dependencies" or "devDependencies", and that name is printed after the version.
    for (JsonProperty dependency : PackageJsonCommonUtil.getAllDependencies(packageJson)) {
      PsiElement section = dependency.getParent().getParent();
      out.println("  " + dependency.getName() + " " + text(dependency.getValue()) + " (" + ((JsonProperty)section).getName() + ")");
    }
    for (String name : moduleNames) {
      // Names that startWithLocalPrefix accepts name no package, so they get no line at all.
      if (JSFileReferencesUtil.startWithLocalPrefix(name)) continue;
      // The package name is taken from the module name and looked up among all dependencies of
      // this package.json.
      String packageName = JSFileReferencesUtil.getNodeModuleName(name);
      JsonProperty dependency = PackageJsonCommonUtil.findDependencyByName(packageJson, packageName);
      // A found dependency is reported with its version and whether it is also listed among the
      // production dependencies.
      out.println("  module " + name + " -> " + (dependency == null ? "no dependency" : "dependency " + packageName + " " + text(dependency.getValue()) +
                  (PackageJsonCommonUtil.findProdDependencyByName(packageJson, packageName) != null ? ", production" : ", not production")));
    }
  }

  /**
   * String literals give their unquoted value and other JSON values their source text, so "^1.0.0"
   * prints without quotes; a missing value gives null.
   */
  private static @Nullable String text(@Nullable JsonValue value) {
    return value instanceof JsonStringLiteral ? ((JsonStringLiteral)value).getValue() : value != null ? value.getText() : null;
  }
}
