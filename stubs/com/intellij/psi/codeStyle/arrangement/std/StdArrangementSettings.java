// Stand-in for the host platform: the arrangement rules of a language, in the order entries are placed by.
package com.intellij.psi.codeStyle.arrangement.std;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public class StdArrangementSettings {
  private final List<StdArrangementMatchRule> myRules;

  public StdArrangementSettings(@NotNull List<StdArrangementMatchRule> rules) {
    myRules = List.copyOf(rules);
  }

  public @NotNull List<StdArrangementMatchRule> getRules() {
    return myRules;
  }
}
