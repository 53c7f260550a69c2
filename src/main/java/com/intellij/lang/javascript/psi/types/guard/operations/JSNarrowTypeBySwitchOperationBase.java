/*
 * Shared state for operations that narrow by switch clauses. It stores all clause types, plus an
 * inclusive clause index range that this operation covers. It also records whether that range
 * contains a default clause. The pair -1, -1 marks a synthetic default, which counts as having a
 * default without any clause being scanned.
 */
package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSCaseClause;
import com.intellij.lang.javascript.psi.JSSwitchStatement;
import com.intellij.lang.javascript.psi.JSType;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class JSNarrowTypeBySwitchOperationBase extends JSChainedTypeOperationBase {
  protected final @NotNull List<JSType> myAllClauseTypes;
  protected final boolean myHasDefaultClause;
  protected final boolean myIsSyntheticDefault;
  /**
   * Inclusive bounds into the switch's case clauses; both are -1 for a synthetic default.
   */
  protected final int myClauseStart;
  protected final int myClauseEnd;

  public JSNarrowTypeBySwitchOperationBase(final @NotNull JSTypeOperation prev, @NotNull JSSwitchStatement statement,
                                           @NotNull List<@NotNull JSType> clauseTypes,
                                           int clauseStart, int clauseEnd) {
    super(prev);
    assert clauseStart <= clauseEnd;
    myClauseStart = clauseStart;
    myClauseEnd = clauseEnd;
    myAllClauseTypes = clauseTypes;
    // With start = -1 and end = -1 the || short-circuits, so hasDefaultSwitchBranch never indexes
    // clauses[-1].
    myIsSyntheticDefault = clauseStart == -1 && clauseEnd == -1;
    myHasDefaultClause =
      myIsSyntheticDefault || hasDefaultSwitchBranch(statement.getCaseClauses(), clauseStart, clauseEnd);
  }

  private static boolean hasDefaultSwitchBranch(JSCaseClause @NotNull [] clauses, int clauseStart, int clauseEnd) {
    // Inclusive scan: start 1 and end 3 checks clauses 1, 2 and 3. The indices must lie within the
    // array, or an ArrayIndexOutOfBoundsException is thrown.
    for (int i = clauseStart; i < clauseEnd + 1; i++) {
      if (clauses[i].isDefault()) {
        return true;
      }
    }
    return false;
  }
}
