// Stand-in for the host platform: marks a method that must run under the read lock.
package com.intellij.util.concurrency.annotations;

import java.lang.annotation.*;

/**
 * Lacks the platform's generateAssertion attribute.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface RequiresReadLock {
}
