/*
 * Finds the members of related classes that correspond to a given function, field or TypeScript
 * field parameter. A subclass picks which classes to visit through makeQuery, either the
 * implementations of an interface or the inheritors of a class. For each class the query yields,
 * execute looks up a member with the base member's name, screens it with isAcceptable and passes
 * each match to the processor. If the processor returns false the walk stops, and execute returns
 * that false; otherwise it returns true.
 */
package com.intellij.lang.javascript.search;

import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.resolve.JSInheritanceUtil;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.util.Processor;
import com.intellij.util.Query;
import com.intellij.util.QueryExecutor;

import org.jetbrains.annotations.NotNull;

/**
 * The member type token lets isAcceptable reject members that are not of type T, which is what the
 * unchecked casts to T in execute depend on.
 */
abstract class JSMembersSearchImpl<T extends JSPsiElementBase> implements QueryExecutor<T, JSMemberSearchParameters<T>> {
  private final @NotNull Class<T> myMemberClass;

  JSMembersSearchImpl(@NotNull Class<T> memberClass) {
    myMemberClass = memberClass;
  }

  @Override
  public boolean execute(@NotNull final JSMemberSearchParameters<T> queryParameters, @NotNull final Processor<? super T> consumer) {
    final JSPsiElementBase baseMember = queryParameters.getBaseMember();

    final JSClass baseClass = JSUtils.getMemberContainingClass(baseMember);
    // A member with no containing class has no related classes to search, so the search ends at
    // once and returns true, meaning it was not stopped by the consumer.
    if (baseClass == null) return true;

    final Query<JSClass> classQuery = makeQuery(queryParameters, baseClass);

    return classQuery.forEach(currentClass -> {
      // Passed as the last argument of every lookup below; it is true only when the base member's
      // class is an interface and the class being visited is not, so an interface member can match
      // a member the concrete class only inherits.
      boolean lookInSupers = baseClass.isInterface() && !currentClass.isInterface();
      final String memberName = baseMember.getName();
      // A nameless base member cannot be matched by name, so this class is skipped and the walk
      // goes on to the next one.
      if (memberName == null) return true;
      // For a function, an acceptable method wins and ends the work for this class; only if there
      // is none is a same-named field offered, so at most one result is reported per class.
      if (baseMember instanceof JSFunction) {
        JSFunction method = JSInheritanceUtil.findMethodInClass((JSFunction)baseMember, currentClass, lookInSupers);
        if (isAcceptable(method)) {
          return consumer.process((T)method);
        }

        JSQualifiedNamedElement field = JSInheritanceUtil
          .findMember(memberName, currentClass, JSInheritanceUtil.SearchedMemberType.Fields, null, lookInSupers);
        if (isAcceptable(field)) {
          return consumer.process((T)field);
        }
      }
      else if (baseMember instanceof JSField ||
               baseMember instanceof JSParameter && TypeScriptPsiUtil.isFieldParameter((JSParameter)baseMember)) {
        // For a field, or a parameter that TypeScript treats as a field, a same-named field is
        // tried first; if none is acceptable, accessors and then plain methods are tried.
        JSQualifiedNamedElement property = JSInheritanceUtil.findMember(memberName, currentClass,
                                                                        JSInheritanceUtil.SearchedMemberType.Fields,
                                                                        null, lookInSupers);

        if (isAcceptable(property)) {
          return consumer.process((T)property);
        }

        // Set when a getter or a setter is reported, so the plain-method fallback below runs only
        // when neither accessor matched; a class with both reports both.
        boolean foundAcceptableCandidate = false;
        // Accessors are looked up only in non-interface classes; in an interface, the next lookup
        // is the plain-method one.
        if (!currentClass.isInterface()) {
          JSQualifiedNamedElement getter = JSInheritanceUtil.findMember(memberName, currentClass,
                                                                        JSInheritanceUtil.SearchedMemberType.Methods,
                                                                        JSFunction.FunctionKind.GETTER, lookInSupers);

          if (isAcceptable(getter)) {
            foundAcceptableCandidate = true;
            // A false from the consumer must end the whole forEach at once, so it is returned from
            // the lambda instead of going on to the setter.
            if (!consumer.process((T)getter)) return false;
          }

          JSQualifiedNamedElement setter = JSInheritanceUtil.findMember(memberName, currentClass,
                                                                        JSInheritanceUtil.SearchedMemberType.Methods,
                                                                        JSFunction.FunctionKind.SETTER, lookInSupers);

          if (isAcceptable(setter)) {
            foundAcceptableCandidate = true;
            if (!consumer.process((T)setter)) return false;
          }
        }

        if (!foundAcceptableCandidate) {
          property = JSInheritanceUtil.findMember(memberName, currentClass, JSInheritanceUtil.SearchedMemberType.Methods,
                                                  null, lookInSupers);
          if (isAcceptable(property)) {
            if (!consumer.process((T)property)) return false;
          }
        }
      }
      // True tells forEach to go on to the next class, whether or not this one produced a match.
      return true;
    });
  }

  /**
   * Rejects null, members that are not instances of T, and members for which canHaveSuperMember
   * returns false; only members that pass all three checks reach the consumer.
   */
  private boolean isAcceptable(final JSQualifiedNamedElement member) {
    if (member == null || !myMemberClass.isInstance(member)) return false;

    if (!JSInheritanceUtil.canHaveSuperMember((JSAttributeListOwner)member)) return false;

    return true;
  }

  /**
   * Returns the classes whose members should be checked against the base member; parent is the
   * class that contains the base member.
   */
  protected abstract Query<JSClass> makeQuery(JSMemberSearchParameters<T> queryParameters, JSClass parent);

  static final class JSImplementingMembersSearch<T1 extends JSPsiElementBase> extends JSMembersSearchImpl<T1> {

    JSImplementingMembersSearch(@NotNull Class<T1> memberClass) {
      super(memberClass);
    }

    @Override
    protected Query<JSClass> makeQuery(JSMemberSearchParameters<T1> queryParameters, JSClass parent) {
      // The query parameters are not used here; every implementation of the interface is searched,
      // with true passed as the second argument.
      return JSClassSearch.searchInterfaceImplementations(parent, true);
    }
  }

  static final class JSOverridingMembersSearch<T2 extends JSPsiElementBase> extends JSMembersSearchImpl<T2> {

    JSOverridingMembersSearch(@NotNull Class<T2> memberClass) {
      super(memberClass);
    }

    @Override
    protected Query<JSClass> makeQuery(JSMemberSearchParameters<T2> queryParameters, JSClass parent) {
      // The depth of the inheritor search comes from the query parameters' deep-inheritance flag.
      return JSClassSearch.searchClassInheritors(parent, queryParameters.isCheckDeepInheritance());
    }
  }
}
