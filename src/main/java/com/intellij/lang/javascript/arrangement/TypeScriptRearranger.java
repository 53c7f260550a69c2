/*
 * Adapts the ES6 rearranger to TypeScript: it accepts only TypeScript elements, decides which
 * modifier tokens make sense for each entry type, adds abstract to the detected modifiers, and
 * picks interface-specific blank-line settings. Its visitor turns each interface into a container
 * entry and each interface member into a public field or method entry. A member's range may extend
 * over a trailing comma or semicolon. Members are collected through the shared ArrangementInfo
 * while the interface entry is the current one.
 */
package com.intellij.lang.javascript.arrangement;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptPropertySignature;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.psi.PsiElement;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.codeStyle.arrangement.std.ArrangementSettingsToken;
import com.intellij.psi.codeStyle.arrangement.std.StdArrangementTokens;
import com.intellij.util.containers.ContainerUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptRearranger extends ES6Rearranger {
  public TypeScriptRearranger() {
    // Hands the base class the TypeScript language, public, protected and private as the
    // visibility tokens, and static, abstract and readonly as the remaining modifier tokens.
    super(
        JavaScriptSupportLoader.TYPESCRIPT,
        ContainerUtil.newHashSet(StdArrangementTokens.Modifier.PUBLIC, StdArrangementTokens.Modifier.PROTECTED, StdArrangementTokens.Modifier.PRIVATE),
        Arrays.asList(StdArrangementTokens.Modifier.STATIC, StdArrangementTokens.Modifier.ABSTRACT, StdArrangementTokens.Modifier.READONLY)
    );
  }

  @Override
  protected boolean isAcceptableElement(@NotNull PsiElement element) {
    // The dialect check on the element rejects anything the detector does not report as
    // TypeScript.
    return DialectDetector.isTypeScript(element);
  }

  @Override
  protected @NotNull Visitor createVisitor(@NotNull ArrangementInfo arrangementInfo) {
    // Supplies the TypeScript visitor, so interfaces get their own handling.
    return new MyVisitor(arrangementInfo);
  }

  @Override
  protected boolean isModifierEnabled(@NotNull ArrangementSettingsToken modifier, @NotNull ArrangementSettingsToken entryType, @NotNull Set<ArrangementSettingsToken> existingModifiers) {
    // Constructors take no modifier conditions at all, and this is checked before any other rule.
    if (entryType == StdArrangementTokens.EntryType.CONSTRUCTOR)  {
      return false;
    }

    // Readonly applies only to fields; for example, readonly with METHOD gives false, even though
    // methods would pass the check below.
    if (modifier == StdArrangementTokens.Modifier.READONLY) {
      return entryType == StdArrangementTokens.EntryType.FIELD;
    }

    // Any other entry type, such as a class or an interface, gets no modifiers.
    if (entryType != StdArrangementTokens.EntryType.METHOD && entryType != StdArrangementTokens.EntryType.FIELD && entryType != StdArrangementTokens.EntryType.PROPERTY) {
      return false;
    }

    // Rejects mutually exclusive pairs in either order: with STATIC already chosen, ABSTRACT is
    // refused and vice versa, and the same holds for PRIVATE with ABSTRACT; PROTECTED with
    // ABSTRACT stays allowed.
    if (
      (existingModifiers.contains(StdArrangementTokens.Modifier.STATIC) && modifier == StdArrangementTokens.Modifier.ABSTRACT) ||
      (existingModifiers.contains(StdArrangementTokens.Modifier.ABSTRACT) && modifier == StdArrangementTokens.Modifier.STATIC) ||
      (existingModifiers.contains(StdArrangementTokens.Modifier.PRIVATE) && modifier == StdArrangementTokens.Modifier.ABSTRACT) ||
      (existingModifiers.contains(StdArrangementTokens.Modifier.ABSTRACT) && modifier == StdArrangementTokens.Modifier.PRIVATE)
    ) {
      return false;
    }

    return true;
  }

  @Override
  protected @NotNull Set<ArrangementSettingsToken> detectModifiers(@NotNull JSAttributeListOwner fieldOrMethod) {
    // Copies the base result into a new HashSet so ABSTRACT can be added without changing the set
    // that super returned.
    Set<ArrangementSettingsToken> modifiers = new HashSet<>(super.detectModifiers(fieldOrMethod));

    if (fieldOrMethod.hasModifier(JSAttributeList.ModifierType.ABSTRACT)) {
      modifiers.add(StdArrangementTokens.Modifier.ABSTRACT);
    }

    return modifiers;
  }

  @Override
  protected int getBlankLines(@NotNull CommonCodeStyleSettings commonSettings, @Nullable ArrangementSettingsToken type, @Nullable JSElementArrangementEntry parent) {
    // Inside an interface, fields use the field-in-interface value, and every other type,
    // including null, uses the method-in-interface value; elsewhere the base rules apply.
    if (parent != null && parent.getType() == StdArrangementTokens.EntryType.INTERFACE) {
      return type == StdArrangementTokens.EntryType.FIELD
             ? commonSettings.BLANK_LINES_AROUND_FIELD_IN_INTERFACE
             : commonSettings.BLANK_LINES_AROUND_METHOD_IN_INTERFACE;
    }
    return super.getBlankLines(commonSettings, type, parent);
  }

  private static @NotNull PsiElement getEndElement(@NotNull JSElement element) {
    // Only the immediately following AST node is checked; if it is a comma or a semicolon, the
    // entry ends there, so x: number; covers its semicolon, and otherwise the member itself is the
    // end.
    final ASTNode end = element.getNode().getTreeNext();
    if (end != null && (end.getElementType() == JSTokenTypes.COMMA || end.getElementType() == JSTokenTypes.SEMICOLON)) {
      return end.getPsi();
    }
    else {
      return element;
    }
  }

  /**
   * Encapsulates logic of collecting information about arrangement-related typescript elements.
   */
  private class MyVisitor extends Visitor {

    MyVisitor(ArrangementInfo arrangementInfo) {
      super(arrangementInfo);
    }

    @Override
    public void visitTypeScriptInterface(@NotNull TypeScriptInterface typeScriptInterface) {
      // A null result means no entry was created, and then the members are not collected either.
      final JSElementArrangementEntry interfaceEntry = myArrangementInfo.addContainerEntry(typeScriptInterface, StdArrangementTokens.EntryType.INTERFACE);
      if (interfaceEntry == null) {
        return;
      }
      myArrangementInfo.processWithCurrentEntry(interfaceEntry, typeScriptInterface, given -> {
        final TypeScriptInterface anInterface = (TypeScriptInterface) given;
        for (JSElement member : anInterface.getMembers()) {
          final PsiElement entryEnd = getEndElement(member);
          // Property signatures count as fields, and every other member kind is treated as a
          // method.
          final ArrangementSettingsToken type = member instanceof TypeScriptPropertySignature ? StdArrangementTokens.EntryType.FIELD : StdArrangementTokens.EntryType.METHOD;
          // Each interface member gets the PUBLIC modifier, and its range runs from the member to
          // its end element.
          final JSElementArrangementEntry entry = myArrangementInfo.addEntryFromRange(member, entryEnd, type, ContainerUtil.newHashSet(StdArrangementTokens.Modifier.PUBLIC), member.getName());
          if (entry != null) {
            // Only members that produced an entry are visited further, with that entry as the
            // current one.
            visitWithCurrentEntry(member, entry);
          }
        }
      });
    }
  }
}
