/*
 * Registers DriverOrderViewModel by its class-name string. BindsModule maps that string to the
 * view model in a ViewModel map, and KeyModule contributes the same string to a set. Both strings
 * have to stay identical.
 */
package com.belvano.driver.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class DriverOrderViewModel_HiltModules {
  private DriverOrderViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.belvano.driver.viewmodel.DriverOrderViewModel")
    public abstract ViewModel binds(DriverOrderViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      // Keep this in step with the StringKey on BindsModule.binds.
      return  "com.belvano.driver.viewmodel.DriverOrderViewModel";
    }
  }
}
