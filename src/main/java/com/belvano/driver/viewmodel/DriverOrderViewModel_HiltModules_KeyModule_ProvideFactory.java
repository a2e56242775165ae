/*
 * Exposes KeyModule's DriverOrderViewModel key string as a Factory. create always returns one
 * shared instance, and provide passes the string through a null check.
 */
package com.belvano.driver.viewmodel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DriverOrderViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static DriverOrderViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // checkNotNullFromProvides throws if KeyModule.provide ever returns null.
    return Preconditions.checkNotNullFromProvides(DriverOrderViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * The JVM initializes INSTANCE once, when create first touches this holder.
   */
  private static final class InstanceHolder {
    private static final DriverOrderViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DriverOrderViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
