// Stand-in for the host platform: the extension points and extensions that the plug-in descriptor registers.
package com.intellij.openapi.extensions;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ExtensionsArea {
  /** One extension element of the descriptor: its attributes, and the object made from them on first use. */
  public static final class Registration {
    private final Map<String, String> myAttributes;
    private final ClassLoader myLoader;
    private final @Nullable String myBeanClass;
    private Object myInstance;

    private Registration(Map<String, String> attributes, ClassLoader loader, @Nullable String beanClass) {
      myAttributes = Collections.unmodifiableMap(new LinkedHashMap<>(attributes));
      myLoader = loader;
      myBeanClass = beanClass;
    }

    public @Nullable String getAttribute(@NotNull String name) {
      return myAttributes.get(name);
    }

    public @NotNull ClassLoader getLoader() {
      return myLoader;
    }

    /**
     * For a point with a bean class, the bean with its fields set from the attributes; else the object
     * named by implementationClass, implementation or instance (its fieldName, its INSTANCE, or a new one).
     */
    public synchronized @NotNull Object getInstance() {
      if (myInstance == null) {
        if (myBeanClass != null) {
          myInstance = createBean(loadClass(myBeanClass, myLoader), myAttributes);
        }
        else {
          String className = firstNonNull(getAttribute("implementationClass"), getAttribute("implementation"), getAttribute("instance"));
          if (className == null) throw new IllegalStateException("Extension without a class: " + myAttributes);
          myInstance = instantiate(loadClass(className, myLoader), getAttribute("fieldName"));
        }
      }
      return myInstance;
    }

    @Override
    public String toString() {
      return myAttributes.toString();
    }
  }

  private static final Map<String, String> ourBeanClasses = new ConcurrentHashMap<>();
  private static final Map<String, List<Registration>> ourExtensions = new ConcurrentHashMap<>();
  private static final Map<String, List<Runnable>> ourListeners = new ConcurrentHashMap<>();

  private ExtensionsArea() {
  }

  public static void registerExtensionPoint(@NotNull String pointName, @Nullable String beanClass) {
    if (beanClass != null) ourBeanClasses.put(pointName, beanClass);
  }

  public static void registerExtension(@NotNull String pointName, @NotNull Map<String, String> attributes, @NotNull ClassLoader loader) {
    // Extensions keep the order in which they were registered. The order attribute, which the
    // platform uses to sort extensions as first, last, or before or after an id, is not read here.
    ourExtensions.computeIfAbsent(pointName, k -> new CopyOnWriteArrayList<>())
      .add(new Registration(attributes, loader, ourBeanClasses.get(pointName)));
    for (Runnable listener : ourListeners.getOrDefault(pointName, List.of())) {
      listener.run();
    }
  }

  public static @NotNull List<Registration> getRegistrations(@NotNull String pointName) {
    return List.copyOf(ourExtensions.getOrDefault(pointName, List.of()));
  }

  @SuppressWarnings("unchecked")
  public static <T> @NotNull List<T> getExtensions(@NotNull String pointName) {
    List<T> result = new ArrayList<>();
    for (Registration registration : getRegistrations(pointName)) {
      result.add((T)registration.getInstance());
    }
    return result;
  }

  public static void addChangeListener(@NotNull String pointName, @NotNull Runnable listener) {
    ourListeners.computeIfAbsent(pointName, k -> new CopyOnWriteArrayList<>()).add(listener);
  }

  public static @NotNull Class<?> loadClass(@NotNull String className, @NotNull ClassLoader loader) {
    try {
      return Class.forName(className, true, loader);
    }
    catch (ClassNotFoundException e) {
      throw new IllegalStateException("Class not found: " + className, e);
    }
  }

  /** The value of the static field fieldName, else the class's own INSTANCE (a Kotlin object or a singleton), else a new instance. */
  public static @NotNull Object instantiate(@NotNull Class<?> aClass, @Nullable String fieldName) {
    try {
      if (fieldName != null) {
        Field field = aClass.getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(null);
      }
      for (Field field : aClass.getDeclaredFields()) {
        if (field.getName().equals("INSTANCE") && Modifier.isStatic(field.getModifiers()) && aClass.isAssignableFrom(field.getType())) {
          field.setAccessible(true);
          return field.get(null);
        }
      }
      Constructor<?> constructor = aClass.getDeclaredConstructor();
      constructor.setAccessible(true);
      return constructor.newInstance();
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot create " + aClass.getName(), e);
    }
  }

  private static Object createBean(Class<?> beanClass, Map<String, String> attributes) {
    Object bean = instantiate(beanClass, null);
    for (Map.Entry<String, String> entry : attributes.entrySet()) {
      try {
        // Attributes bind here to public fields by field name and convert only to boolean, int or
        // String. The platform binds them through the bean's attribute annotations, where the
        // attribute name may differ from the field name.
        Field field = beanClass.getField(entry.getKey());
        Class<?> type = field.getType();
        String value = entry.getValue();
        field.set(bean, type == boolean.class ? (Object)Boolean.parseBoolean(value) : type == int.class ? (Object)Integer.parseInt(value) : value);
      }
      catch (NoSuchFieldException ignored) {
        // attributes the bean does not declare are left out
      }
      catch (IllegalAccessException e) {
        throw new IllegalStateException(e);
      }
    }
    return bean;
  }

  @SafeVarargs
  private static <T> T firstNonNull(T... values) {
    for (T value : values) {
      if (value != null) return value;
    }
    return null;
  }
}
