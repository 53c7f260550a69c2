// Stand-in for the host platform's annotation library: the @ApiStatus marks the code puts on its API.
package org.jetbrains.annotations;

import java.lang.annotation.*;

public final class ApiStatus {
  private ApiStatus() {
  }

  @Documented
  @Retention(RetentionPolicy.CLASS)
  public @interface Internal {
  }

  @Documented
  @Retention(RetentionPolicy.CLASS)
  public @interface Experimental {
  }

  @Documented
  @Retention(RetentionPolicy.CLASS)
  public @interface ScheduledForRemoval {
    String inVersion() default "";
  }
}
