// Stand-in for the host platform: the arrangement engine. It asks the language's rearranger for the entries of a
// file, orders the entries of each container by the first rule each matches (entries that cannot be matched
// stay in place, dependencies stay before their dependents), sets the blank lines the rearranger asks for, and
// writes the new text into the document.
package com.intellij.psi.codeStyle.arrangement;

import com.intellij.application.options.CodeStyle;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.arrangement.std.ArrangementStandardSettingsAware;
import com.intellij.psi.codeStyle.arrangement.std.StdArrangementMatchRule;
import com.intellij.psi.codeStyle.arrangement.std.StdArrangementSettings;
import com.intellij.psi.codeStyle.arrangement.std.StdArrangementTokens;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public final class ArrangementEngine<E extends ArrangementEntry> {
  private final Rearranger<E> myRearranger;
  private final CodeStyleSettings mySettings;
  private final List<StdArrangementMatchRule> myRules;
  private final CharSequence myText;

  private ArrangementEngine(Rearranger<E> rearranger, CodeStyleSettings settings, List<StdArrangementMatchRule> rules, CharSequence text) {
    myRearranger = rearranger;
    mySettings = settings;
    myRules = rules;
    myText = text;
  }

  /**
   * Arranges the entries within the ranges of the file by the rules of its language's settings (else the
   * rearranger's defaults); false when there is no rearranger, no rule or no document to write to.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public static boolean arrange(@NotNull PsiFile file, @NotNull Collection<? extends TextRange> ranges) {
    Rearranger<?> rearranger = Rearranger.EXTENSION.forLanguage(file.getLanguage());
    Document document = file.getViewProvider().getDocument();
    if (rearranger == null || document == null) return false;
    CodeStyleSettings settings = CodeStyle.getSettings(file);
    StdArrangementSettings rules = settings.getCommonSettings(file.getLanguage()).getArrangementSettings();
    if (rules == null && rearranger instanceof ArrangementStandardSettingsAware) {
      rules = ((ArrangementStandardSettingsAware)rearranger).getDefaultSettings();
    }
    if (rules == null) return false;
    PsiDocumentManager documentManager = PsiDocumentManager.getInstance(file.getProject());
    documentManager.commitDocument(document);
    List<? extends ArrangementEntry> entries = rearranger.parse(file, document, ranges, rules);
    String text = file.getText();
    // Only the match rules are used; the grouping rules in the settings are ignored here, unlike
    // the platform's engine, which applies them.
    ArrangementEngine engine = new ArrangementEngine(rearranger, settings, rules.getRules(), text);
    String newText = engine.render(0, text.length(), null, entries);
    if (newText.equals(text)) return true;
    // Replaces the whole text at once; the platform's engine moves the entries within the document
    // instead.
    document.replaceString(0, document.getTextLength(), newText);
    documentManager.commitDocument(document);
    return true;
  }

  /** The text of [start, end) with the entries in it put in order, each rendered with its own children arranged. */
  private String render(int start, int end, @Nullable E parent, List<? extends E> entries) {
    List<E> original = new ArrayList<>(entries);
    original.sort(Comparator.comparingInt(ArrangementEntry::getStartOffset));
    if (original.isEmpty()) return myText.subSequence(start, end).toString();
    List<E> arranged = arrange(original);
    StringBuilder result = new StringBuilder(myText.subSequence(start, original.get(0).getStartOffset()));
    for (int i = 0; i < arranged.size(); i++) {
      E entry = arranged.get(i);
      if (i > 0) {
        String gap = myText.subSequence(original.get(i - 1).getEndOffset(), original.get(i).getStartOffset()).toString();
        result.append(withBlankLines(gap, myRearranger.getBlankLines(mySettings, parent, arranged.get(i - 1), entry)));
      }
      @SuppressWarnings("unchecked") List<? extends E> children = (List<? extends E>)entry.getChildren();
      result.append(render(entry.getStartOffset(), entry.getEndOffset(), entry, children));
    }
    result.append(myText, original.get(original.size() - 1).getEndOffset(), end);
    return result.toString();
  }

  /** Sorts each run of matchable entries by the index of the first rule they match, stably, then mends dependencies. */
  private List<E> arrange(List<E> original) {
    List<E> result = new ArrayList<>();
    List<E> run = new ArrayList<>();
    for (E entry : original) {
      if (entry.canBeMatched()) {
        run.add(entry);
        continue;
      }
      result.addAll(sortRun(run));
      run.clear();
      result.add(entry);
    }
    result.addAll(sortRun(run));
    for (int pass = 0; pass < result.size(); pass++) {
      if (!moveOneDependency(result)) break;
    }
    return result;
  }

  private List<E> sortRun(List<E> run) {
    List<E> sorted = new ArrayList<>(run);
    sorted.sort(Comparator.<E>comparingInt(this::ruleIndex).thenComparing((a, b) -> {
      int rule = ruleIndex(a);
      if (rule >= myRules.size() || myRules.get(rule).getOrderType() != StdArrangementTokens.Order.BY_NAME) return 0;
      return String.valueOf(name(a)).compareToIgnoreCase(String.valueOf(name(b)));
    }));
    return sorted;
  }

  private int ruleIndex(E entry) {
    for (int i = 0; i < myRules.size(); i++) {
      if (myRules.get(i).matches(entry)) return i;
    }
    return myRules.size();
  }

  private static @Nullable String name(ArrangementEntry entry) {
    return entry instanceof NameAwareArrangementEntry ? ((NameAwareArrangementEntry)entry).getName() : null;
  }

  /** Moves the first dependency found after its dependent to just before it; false when all are in order. */
  private boolean moveOneDependency(List<E> entries) {
    for (int i = 0; i < entries.size(); i++) {
      List<? extends ArrangementEntry> dependencies = entries.get(i).getDependencies();
      if (dependencies == null) continue;
      for (ArrangementEntry dependency : dependencies) {
        int at = entries.indexOf(dependency);
        if (at > i) {
          entries.add(i, entries.remove(at));
          return true;
        }
      }
    }
    return false;
  }

  /** The gap between two entries with the given number of blank lines in the whitespace that ends it, if that has a line break. */
  private static String withBlankLines(String gap, int blankLines) {
    int wsStart = gap.length();
    while (wsStart > 0 && Character.isWhitespace(gap.charAt(wsStart - 1))) wsStart--;
    String whitespace = gap.substring(wsStart);
    if (blankLines < 0 || whitespace.indexOf('\n') < 0) return gap;
    return gap.substring(0, wsStart) + "\n".repeat(blankLines + 1) + whitespace.substring(whitespace.lastIndexOf('\n') + 1);
  }
}
