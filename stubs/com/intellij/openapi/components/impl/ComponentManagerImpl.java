// Stand-in for the host platform: the service container shared by the application and projects.
package com.intellij.openapi.components.impl;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.extensions.ExtensionsArea;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ComponentManagerImpl extends UserDataHolderBase implements ComponentManager, Disposable {
  private record Declaration(String implementation, ClassLoader loader) {}

  private final Map<String, Declaration> myDeclarations = new HashMap<>();
  private final Map<Class<?>, Object> myInstances = new HashMap<>();
  private final List<Object> myCreationOrder = new ArrayList<>();

  protected abstract Service.Level getLevel();

  /** Registers a service from the descriptor; the implementation defaults to the interface itself. */
  public synchronized void registerService(@NotNull String serviceInterface, @Nullable String implementation, @NotNull ClassLoader loader) {
    myDeclarations.put(serviceInterface, new Declaration(implementation != null ? implementation : serviceInterface, loader));
  }

  @Override
  public synchronized <T> @Nullable T getService(@NotNull Class<T> serviceClass) {
    Object instance = myInstances.get(serviceClass);
    if (instance == null) {
      Declaration declaration = myDeclarations.get(serviceClass.getName());
      Class<?> implementation;
      if (declaration != null) {
        implementation = ExtensionsArea.loadClass(declaration.implementation(), declaration.loader());
      }
      else if (isLightService(serviceClass)) {
        implementation = serviceClass;
      }
      else {
        return null;
      }
      instance = create(implementation);
      // Every persistent service gets noStateLoaded here because this stub stores no state; the
      // platform reads stored state and hands it to loadState when there is some.
      if (instance instanceof PersistentStateComponent<?> component) component.noStateLoaded();
      myInstances.put(serviceClass, instance);
      myCreationOrder.add(instance);
    }
    return serviceClass.cast(instance);
  }

  private boolean isLightService(Class<?> serviceClass) {
    Service service = serviceClass.getAnnotation(Service.class);
    if (service == null) return false;
    for (Service.Level level : service.value()) {
      if (level == getLevel()) return true;
    }
    return service.value().length == 0;
  }

  private Object create(Class<?> implementation) {
    try {
      for (Constructor<?> constructor : implementation.getDeclaredConstructors()) {
        Class<?>[] parameters = constructor.getParameterTypes();
        if (parameters.length == 1 && parameters[0].isInstance(this)) {
          constructor.setAccessible(true);
          return constructor.newInstance(this);
        }
      }
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot create service " + implementation.getName(), e);
    }
    return ExtensionsArea.instantiate(implementation, null);
  }

  /** Disposes the services that are {@link Disposable}, the last created first. */
  @Override
  public synchronized void dispose() {
    for (int i = myCreationOrder.size() - 1; i >= 0; i--) {
      if (myCreationOrder.get(i) instanceof Disposable disposable) disposable.dispose();
    }
    myCreationOrder.clear();
    myInstances.clear();
  }
}
