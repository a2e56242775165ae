/*
 * Registers AuthViewModel by its class-name string. BindsModule adds it to a String-keyed map of
 * ViewModel, and KeyModule adds the same string to a set of strings. The two strings must match
 * exactly for a key to reach its entry.
 */
package com.belvano.driver.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class AuthViewModel_HiltModules {
  private AuthViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.belvano.driver.viewmodel.AuthViewModel")
    public abstract ViewModel binds(AuthViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      // This must equal the StringKey on BindsModule.binds.
      return  "com.belvano.driver.viewmodel.AuthViewModel";
    }
  }
}
