/*
 * Ranks JavaScript completion lookup items by a pair of numbers: a priority and a proximity, which
 * the two getters expose. Static factories map facts about a candidate to one constant: a
 * referenced-parameter-name match, the match type, the nesting level, whether its source file is
 * relevant, and whether smartness is available. Some constants share the same pair, such as
 * SMART_PRIORITY and MATCHED_PARAMETER_NAME at (103, 0), so their values cannot tell them apart.
 */
package com.intellij.lang.javascript.completion;

import com.intellij.lang.javascript.psi.resolve.BaseJSSymbolProcessor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum JSLookupPriority {
  LOWEST_PRIORITY(0, 0),
  NO_RELEVANT_SMARTNESS_PRIORITY(1, 0),
  RELEVANT_SMARTNESS_PRIORITY(1, 1),

  NO_RELEVANT_NO_SMARTNESS_PRIORITY(1, 2),
  RELEVANT_NO_SMARTNESS_PRIORITY(4, 0),
  TOP_LEVEL_SYMBOLS_FROM_OTHER_FILES(4, 1),
  CONDITIONAL_COMPILATION_CONSTANTS_PRIORITY(4, 2),
  NON_CONTEXT_KEYWORDS_PRIORITY(5, 0),
  KEYWORDS_PRIORITY(6, 0),
  MAX_PRIORITY(7, 0),
  /**
   * should have exactly the same priority value as {@link JSLookupPriority#MAX_PRIORITY}
   */
  NEIGHBOUR_REFERENCES_PRIORITY(7, 1),
  SMART_MATCHED_PARAMETER_NAME(8, 0),
  PARAMETER_LIST_FROM_EXPECTED_TYPE(9, 0),
  PARAMETER_NAME_FROM_EXPECTED_TYPE(10, 0),

  NESTING_LEVEL_REST(98, 94),
  NESTING_LEVEL_3(99, 97),
  NESTING_LEVEL_2(99, 98),
  /**
   * priority for going down on symbol tree in order to show properties. {@link JSLookupPriority#LOCAL_SCOPE_MAX_PRIORITY} is for the first
   * level we go
   */
  NESTING_LEVEL_1(99, 99),
  LOCAL_SCOPE_MAX_PRIORITY_EXOTIC(100, 0),
  LOCAL_SCOPE_MAX_PRIORITY(101, 0),
  SMART_KEYWORDS_PRIORITY(102, 0),
  SMART_PRIORITY(103, 0),
  MATCHED_PARAMETER_NAME(103, 0),

  MATCHED_TYPE_PRIORITY(104, 0);

  public static final int INHERITED_MEMBERS_NESTING_LEVEL = 1;
  /**
   * Sets the nesting-level boundary: levels 3 to 19 map to NESTING_LEVEL_3, and 20 and above map
   * to NESTING_LEVEL_REST.
   */
  public static final int OBJECT_AND_FUNCTION_MEMBERS_NESTING_LEVEL = 20;
  private final int myPriority;
  private final int myProximity;

  JSLookupPriority(int priority, int proximity) {
    myPriority = priority;
    myProximity = proximity;
  }

  @NotNull
  public static JSLookupPriority getSameFileValue(boolean matchesReferencedParameterName, int nestingLevel) {
    // A parameter-name match takes precedence over any nesting level.
    if (matchesReferencedParameterName) {
      return MATCHED_PARAMETER_NAME;
    }
    // A negative level gets (1, 2) here. Passing it to getNestingLevelPriority would instead give
    // NESTING_LEVEL_3, since any negative value is below 20.
    if (nestingLevel < 0) {
      return NO_RELEVANT_NO_SMARTNESS_PRIORITY;
    }
    return getNestingLevelPriority(nestingLevel);
  }

  @NotNull
  public static JSLookupPriority getNestingLevelPriority(int nestingLevel) {
    // Mapping: 0 gives (101, 0), 1 gives (99, 99), 2 gives (99, 98), 3 to 19 give (99, 97), and 20
    // or more give (98, 94).
    if (nestingLevel == 0) return LOCAL_SCOPE_MAX_PRIORITY;
    if (nestingLevel == 1) return NESTING_LEVEL_1;
    if (nestingLevel == 2) return NESTING_LEVEL_2;
    if (nestingLevel < OBJECT_AND_FUNCTION_MEMBERS_NESTING_LEVEL) return NESTING_LEVEL_3;
    return NESTING_LEVEL_REST;
  }

  @NotNull
  public static JSLookupPriority getLookupPriority(@Nullable BaseJSSymbolProcessor.MatchType matchType,
                                                   boolean fromRelevantFileOrDirectory,
                                                   boolean hasSomeSmartnessAvailable) {
    // A COMPLETE match short-circuits; null and other match types fall through to the four
    // combinations. For example, a relevant source without smartness gives (4, 0), and an
    // irrelevant one with smartness gives (1, 0).
    if (matchType == BaseJSSymbolProcessor.MatchType.COMPLETE) return JSLookupPriority.LOCAL_SCOPE_MAX_PRIORITY;
    if (hasSomeSmartnessAvailable) {
      return fromRelevantFileOrDirectory
             ? RELEVANT_SMARTNESS_PRIORITY
             : NO_RELEVANT_SMARTNESS_PRIORITY;
    } else {
      return fromRelevantFileOrDirectory
             ? RELEVANT_NO_SMARTNESS_PRIORITY
             : NO_RELEVANT_NO_SMARTNESS_PRIORITY;
    }
  }

  public static JSLookupPriority getSameTypeValue(boolean matchesReferencedParameterName, BaseJSSymbolProcessor.MatchType matchType, int nestingLevel) {
    // Both COMPLETE and COMPLETE_WITH_CONTEXT qualify. A parameter-name match with any other match
    // type, including null, falls through to (1, 2).
    if (matchesReferencedParameterName && (matchType == BaseJSSymbolProcessor.MatchType.COMPLETE_WITH_CONTEXT || matchType == BaseJSSymbolProcessor.MatchType.COMPLETE)) {
      return MATCHED_PARAMETER_NAME;
    }
    else if (matchType == BaseJSSymbolProcessor.MatchType.COMPLETE_WITH_CONTEXT || matchType == BaseJSSymbolProcessor.MatchType.COMPLETE) {
      return getNestingLevelPriority(nestingLevel);
    }
    return NO_RELEVANT_NO_SMARTNESS_PRIORITY;
  }

  public static JSLookupPriority getSmartVariantPriority(boolean matchesReferencedParameterName) {
    // A parameter-name match gives (8, 0); otherwise the result is MAX_PRIORITY at (7, 0).
    return matchesReferencedParameterName ? SMART_MATCHED_PARAMETER_NAME : MAX_PRIORITY;
  }

  public int getPriorityValue() {
    return myPriority;
  }

  public int getProximityValue() {
    return myProximity;
  }
}
