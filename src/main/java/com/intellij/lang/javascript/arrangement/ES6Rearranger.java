/*
 * Builds arrangement entries from JavaScript-family source so that class members can be reordered
 * by match rules. parse checks the root's language and then walks the tree with a Visitor. The
 * Visitor makes a container entry for each class whose text touches the requested ranges. It makes
 * a field, constructor or method entry for each of that class's members, carrying the member's
 * visibility and other modifiers. ArrangementInfo holds the state shared by one parse: the
 * top-level result list, the ranges, and the container that new entries attach to, which
 * processWithCurrentEntry swaps in and restores. Blank-line counts and default rules come from the
 * common code style settings and the visibility tokens passed to the constructor.
 */
package com.intellij.lang.javascript.arrangement;

import com.intellij.lang.Language;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.codeStyle.arrangement.Rearranger;
import com.intellij.psi.codeStyle.arrangement.std.ArrangementSettingsToken;
import com.intellij.psi.codeStyle.arrangement.std.ArrangementStandardSettingsAware;
import com.intellij.psi.codeStyle.arrangement.std.StdArrangementMatchRule;
import com.intellij.psi.codeStyle.arrangement.std.StdArrangementSettings;
import com.intellij.psi.codeStyle.arrangement.std.StdArrangementTokens;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Arranges the members of ES6 classes: fields, the constructor and methods become entries with their visibility and
 * modifiers; classes are containers whose members are ordered among themselves.
 */
public class ES6Rearranger implements Rearranger<JSArrangementEntry>, ArrangementStandardSettingsAware {
  /**
   * Order in which the default rules place visibilities; a token missing from
   * myVisibilityModifiers is skipped when the rules are built.
   */
  private static final List<ArrangementSettingsToken> VISIBILITY_ORDER =
    List.of(StdArrangementTokens.Modifier.PUBLIC, StdArrangementTokens.Modifier.PROTECTED, StdArrangementTokens.Modifier.PRIVATE);

  private final Language myLanguage;
  /**
   * Visibilities the language supports: detectModifiers reports a visibility only if it is in this
   * set, and addMember treats "#" names as private only when PRIVATE is in it.
   */
  private final Set<ArrangementSettingsToken> myVisibilityModifiers;
  /**
   * Non-visibility tokens; a token is reported for a member when its id equals the name of a
   * JSAttributeList.ModifierType that the member has.
   */
  private final List<ArrangementSettingsToken> myOtherModifiers;

  public ES6Rearranger(@NotNull Language language,
                       @NotNull Set<ArrangementSettingsToken> visibilityModifiers,
                       @NotNull List<ArrangementSettingsToken> otherModifiers) {
    myLanguage = language;
    myVisibilityModifiers = visibilityModifiers;
    myOtherModifiers = otherModifiers;
  }

  protected boolean isAcceptableElement(@NotNull PsiElement element) {
    // isKindOf also accepts dialects derived from the language.
    return element.getLanguage().isKindOf(myLanguage);
  }

  protected @NotNull Visitor createVisitor(@NotNull ArrangementInfo arrangementInfo) {
    return new Visitor(arrangementInfo);
  }

  /** Whether a rule may combine the modifier with the entry type and the modifiers it already has. */
  protected boolean isModifierEnabled(@NotNull ArrangementSettingsToken modifier,
                                      @NotNull ArrangementSettingsToken entryType,
                                      @NotNull Set<ArrangementSettingsToken> existingModifiers) {
    // The modifier and existing modifiers are ignored here: any modifier is allowed for methods,
    // fields and properties and none for constructors or classes, which is why getDefaultSettings
    // gives constructors a rule without modifiers.
    return entryType == StdArrangementTokens.EntryType.METHOD || entryType == StdArrangementTokens.EntryType.FIELD ||
           entryType == StdArrangementTokens.EntryType.PROPERTY;
  }

  /** The visibility of the member (public unless it says otherwise) and those of its other modifiers it has. */
  protected @NotNull Set<ArrangementSettingsToken> detectModifiers(@NotNull JSAttributeListOwner fieldOrMethod) {
    Set<ArrangementSettingsToken> modifiers = new HashSet<>();
    JSAttributeList attributeList = fieldOrMethod.getAttributeList();
    // The access type's enum name is matched against token ids; with no attribute list or no
    // matching token, the member counts as public.
    ArrangementSettingsToken visibility = attributeList != null ? byId(myVisibilityModifiers, attributeList.getAccessType().name()) : null;
    if (visibility == null) visibility = StdArrangementTokens.Modifier.PUBLIC;
    // Public is added only if the language lists it, so a language without PUBLIC reports no
    // visibility for such members.
    if (myVisibilityModifiers.contains(visibility)) modifiers.add(visibility);
    for (ArrangementSettingsToken modifier : myOtherModifiers) {
      for (JSAttributeList.ModifierType type : JSAttributeList.ModifierType.values()) {
        if (type.name().equals(modifier.getId()) && fieldOrMethod.hasModifier(type)) modifiers.add(modifier);
      }
    }
    return modifiers;
  }

  /** The blank lines before an entry of the type: the blank lines around fields, methods or classes. */
  protected int getBlankLines(@NotNull CommonCodeStyleSettings commonSettings,
                              @Nullable ArrangementSettingsToken type,
                              @Nullable JSElementArrangementEntry parent) {
    // The parent is not used here; every type not listed below gets -1.
    if (type == StdArrangementTokens.EntryType.FIELD) return commonSettings.BLANK_LINES_AROUND_FIELD;
    if (type == StdArrangementTokens.EntryType.METHOD || type == StdArrangementTokens.EntryType.CONSTRUCTOR ||
        type == StdArrangementTokens.EntryType.PROPERTY) {
      return commonSettings.BLANK_LINES_AROUND_METHOD;
    }
    if (type == StdArrangementTokens.EntryType.CLASS || type == StdArrangementTokens.EntryType.INTERFACE) {
      return commonSettings.BLANK_LINES_AROUND_CLASS;
    }
    return -1;
  }

  @Override
  public @NotNull List<JSArrangementEntry> parse(@NotNull PsiElement root, @Nullable Document document,
                                                 @NotNull Collection<? extends TextRange> ranges, @NotNull StdArrangementSettings settings) {
    // A root in another language yields an empty immutable list.
    if (!isAcceptableElement(root)) return List.of();
    ArrangementInfo info = new ArrangementInfo(ranges);
    root.accept(createVisitor(info));
    // Only top-level entries are in this list; nested entries are reached through their
    // containers' children.
    return info.myEntries;
  }

  @Override
  public int getBlankLines(@NotNull CodeStyleSettings settings, @Nullable JSArrangementEntry parent,
                           @Nullable JSArrangementEntry previous, @NotNull JSArrangementEntry target) {
    // The first entry in its container has no previous entry and gets -1.
    if (previous == null) return -1;
    // A target of another entry class gets a null type, which falls through to -1.
    ArrangementSettingsToken type = target instanceof JSElementArrangementEntry ? ((JSElementArrangementEntry)target).getType() : null;
    return getBlankLines(settings.getCommonSettings(myLanguage), type,
                         parent instanceof JSElementArrangementEntry ? (JSElementArrangementEntry)parent : null);
  }

  /** Fields, then the constructor, then methods; static before instance members, each by visibility. */
  @Override
  public @NotNull StdArrangementSettings getDefaultSettings() {
    // With all three visibilities present, FIELD and METHOD each get six rules (static public,
    // static protected, static private, then the three instance ones). CONSTRUCTOR skips all six
    // and gets the single modifier-free rule from the check after the loops, 13 rules in total.
    List<StdArrangementMatchRule> rules = new ArrayList<>();
    for (ArrangementSettingsToken type : List.of(StdArrangementTokens.EntryType.FIELD, StdArrangementTokens.EntryType.CONSTRUCTOR,
                                                 StdArrangementTokens.EntryType.METHOD)) {
      for (boolean isStatic : new boolean[]{true, false}) {
        for (ArrangementSettingsToken visibility : VISIBILITY_ORDER) {
          if (!myVisibilityModifiers.contains(visibility) || !isModifierEnabled(visibility, type, Set.of())) continue;
          // A mutable copy, because STATIC may be added to it below.
          Set<ArrangementSettingsToken> modifiers = new HashSet<>(Set.of(visibility));
          if (isStatic) {
            if (!isModifierEnabled(StdArrangementTokens.Modifier.STATIC, type, modifiers)) continue;
            modifiers.add(StdArrangementTokens.Modifier.STATIC);
          }
          // KEEP leaves entries matched by the same rule in their original relative order.
          rules.add(new StdArrangementMatchRule(Set.of(type), modifiers, null, StdArrangementTokens.Order.KEEP));
        }
      }
      if (!isModifierEnabled(StdArrangementTokens.Modifier.PUBLIC, type, Set.of())) {
        rules.add(new StdArrangementMatchRule(Set.of(type), Set.of(), null, StdArrangementTokens.Order.KEEP));
      }
    }
    return new StdArrangementSettings(rules);
  }

  /**
   * Linear search returning the first token whose id equals the given id, or null when none does.
   */
  private static @Nullable ArrangementSettingsToken byId(@NotNull Collection<ArrangementSettingsToken> tokens, @NotNull String id) {
    for (ArrangementSettingsToken token : tokens) {
      if (token.getId().equals(id)) return token;
    }
    return null;
  }

  /** The entries found so far, and the container entry that new entries go into. */
  protected final class ArrangementInfo {
    /**
     * An entry is created only when its span intersects one of these ranges.
     */
    private final Collection<? extends TextRange> myRanges;
    private final List<JSArrangementEntry> myEntries = new ArrayList<>();
    /**
     * Null while at top level, so new entries go into myEntries.
     */
    private @Nullable JSElementArrangementEntry myCurrentEntry;

    ArrangementInfo(@NotNull Collection<? extends TextRange> ranges) {
      myRanges = ranges;
    }

    public @Nullable JSElementArrangementEntry addContainerEntry(@NotNull PsiElement element, @NotNull ArrangementSettingsToken type) {
      Set<ArrangementSettingsToken> modifiers =
        element instanceof JSAttributeListOwner ? detectModifiers((JSAttributeListOwner)element) : Set.of();
      String name = element instanceof PsiNamedElement ? ((PsiNamedElement)element).getName() : null;
      return addEntryFromRange(element, element, type, modifiers, name);
    }

    public @Nullable JSElementArrangementEntry addEntryFromRange(@NotNull PsiElement start, @NotNull PsiElement end,
                                                                 @NotNull ArrangementSettingsToken type,
                                                                 @NotNull Set<ArrangementSettingsToken> modifiers,
                                                                 @Nullable String name) {
      // The span can start before the element itself (a leading comment) and end after it (a
      // trailing semicolon).
      TextRange range = new TextRange(start.getTextRange().getStartOffset(), end.getTextRange().getEndOffset());
      // When no range intersects, nothing is added and null is returned; callers then skip the
      // element's contents entirely.
      if (myRanges.stream().noneMatch(r -> r.intersects(range))) return null;
      // The entry records its container and is also added to that container's children, so both
      // directions of the tree stay consistent.
      JSElementArrangementEntry entry = new JSElementArrangementEntry(myCurrentEntry, myLanguage, name, Set.of(type), modifiers, range, true);
      if (myCurrentEntry != null) myCurrentEntry.addChild(entry);
      else myEntries.add(entry);
      return entry;
    }

    /** Runs the action on the element with the entry as the container of the entries it adds. */
    public void processWithCurrentEntry(@NotNull JSElementArrangementEntry entry, @NotNull PsiElement element,
                                        @NotNull Consumer<? super PsiElement> action) {
      // Saving and restoring the previous container makes nested calls behave like a stack; the
      // finally block keeps later entries from attaching to the wrong container if the action
      // throws.
      JSElementArrangementEntry previous = myCurrentEntry;
      myCurrentEntry = entry;
      try {
        action.accept(element);
      }
      finally {
        myCurrentEntry = previous;
      }
    }
  }

  /** Finds the classes of a file and the members in them. */
  protected class Visitor extends JSElementVisitor {
    protected final ArrangementInfo myArrangementInfo;

    protected Visitor(@NotNull ArrangementInfo arrangementInfo) {
      myArrangementInfo = arrangementInfo;
    }

    @Override
    public void visitElement(@NotNull PsiElement element) {
      // Descends into every child so that classes anywhere in the file are reached, not just
      // top-level ones.
      element.acceptChildren(this);
    }

    @Override
    public void visitJSClass(@NotNull JSClass aClass) {
      // Null when the class lies outside the ranges, in which case neither its members nor classes
      // nested in them are examined.
      JSElementArrangementEntry classEntry = myArrangementInfo.addContainerEntry(aClass, StdArrangementTokens.EntryType.CLASS);
      if (classEntry == null) return;
      myArrangementInfo.processWithCurrentEntry(classEntry, aClass, given -> {
        for (JSElement member : aClass.getMembers()) {
          // a constructor parameter that declares a field moves with its constructor
          if (!(member instanceof JSParameter)) addMember(member);
        }
      });
    }

    private void addMember(@NotNull JSElement member) {
      // Every member that is not a function is arranged as a field.
      ArrangementSettingsToken type;
      if (member instanceof JSFunction) {
        type = ((JSFunction)member).isConstructor() ? StdArrangementTokens.EntryType.CONSTRUCTOR : StdArrangementTokens.EntryType.METHOD;
      }
      else {
        type = StdArrangementTokens.EntryType.FIELD;
      }
      // a field that has a statement of its own moves with the statement's modifiers and semicolon
      PsiElement parent = member.getParent();
      // A var statement with a single variable becomes the span, so its modifiers and semicolon
      // move with the member. With several variables, each variable spans only itself.
      PsiElement statement = parent instanceof JSVarStatement && ((JSVarStatement)parent).getVariables().length == 1 ? parent : member;
      // Modifiers are read from the statement when it owns an attribute list, otherwise from the
      // member, otherwise there are none.
      JSAttributeListOwner owner = statement instanceof JSAttributeListOwner ? (JSAttributeListOwner)statement
                                   : member instanceof JSAttributeListOwner ? (JSAttributeListOwner)member : null;
      // Kept mutable because the private-name case below edits it.
      Set<ArrangementSettingsToken> modifiers = owner != null ? detectModifiers(owner) : new HashSet<>();
      String name = member.getName();
      // A "#" name is private in the language itself. For example, "#count = 0" gets PUBLIC from
      // detectModifiers by default, and that is replaced with PRIVATE here.
      if (name != null && name.startsWith("#") && myVisibilityModifiers.contains(StdArrangementTokens.Modifier.PRIVATE)) {
        modifiers.removeAll(myVisibilityModifiers);
        modifiers.add(StdArrangementTokens.Modifier.PRIVATE);
      }
      JSElementArrangementEntry entry = myArrangementInfo.addEntryFromRange(startOf(statement), endOf(statement), type, modifiers, name);
      // Visiting inside the member makes classes nested in it, such as a class expression in a
      // method body, children of the member's entry.
      if (entry != null) visitWithCurrentEntry(member, entry);
    }

    /** The element with the comments right above it: each starts a line, and no blank line parts them from it. */
    private @NotNull PsiElement startOf(@NotNull PsiElement element) {
      // The whitespace before the element must hold exactly one line break, so the comment ends on
      // the line just above with no blank line between.
      PsiElement space = element.getPrevSibling();
      PsiElement comment = space instanceof PsiWhiteSpace && StringUtil.getLineBreakCount(space.getText()) == 1 ? space.getPrevSibling() : null;
      // The comment must itself start a line: the whitespace before it has to contain a line
      // break, so a trailing comment after code is left out.
      PsiElement before = comment instanceof PsiComment ? comment.getPrevSibling() : null;
      // Recursing from the comment gathers a stack of comments. For "// a\n// b\nfoo = 1;", the
      // span starts at "// a".
      return before instanceof PsiWhiteSpace && StringUtil.containsLineBreak(before.getText()) ? startOf(comment) : element;
    }

    private @NotNull PsiElement endOf(@NotNull PsiElement element) {
      PsiElement next = element.getNextSibling();
      // A semicolon is included only when it is the very next sibling; whitespace before it leaves
      // it out of the span.
      return next != null && next.getNode().getElementType() == JSTokenTypes.SEMICOLON ? next : element;
    }

    /** Looks for classes inside the element, with the entry as their container. */
    protected void visitWithCurrentEntry(@NotNull JSElement element, @NotNull JSElementArrangementEntry entry) {
      // Only the children are visited, so the element itself is not added again as a member.
      myArrangementInfo.processWithCurrentEntry(entry, element, given -> given.acceptChildren(this));
    }
  }
}
