package com.intellij.lang.javascript.frameworks.modules;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * One entry of a path mapping: module names matching the pattern are looked up at the mappings instead, the star
 * of a mapping taking the text the star of the pattern matched.
 */
public interface JSModulePathSubstitution extends JSModulePattern {
  @NotNull Collection<JSModuleMapping> getMappings();

  /**
   * The name the substitution is found under, the pattern up to its star.
   */
  default @NotNull String getMappedName() {
    String pattern = getPattern();
    int star = pattern.indexOf('*');
    return star < 0 ? pattern : pattern.substring(0, star);
  }
}
