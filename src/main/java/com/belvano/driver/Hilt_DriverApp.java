/*
 * Gives the application a component manager whose supplier builds the singleton component with
 * this application as its context module. Each activity's generatedComponent() reaches that same
 * component through this class's generatedComponent().
 */
package com.belvano.driver;

import android.app.Application;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

/**
 * Base of DriverApp: holds the app's singleton component, built on the first request and kept for
 * the life of the process.
 */
public abstract class Hilt_DriverApp extends Application implements GeneratedComponentManagerHolder {
  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      // A new builder on each call; the context module wraps this Application, which the component
      // carries as its ApplicationContextModule.
      return DaggerDriverApp_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_DriverApp.this))
          .build();
    }
  });

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    // The manager builds the component once, under a lock, and returns the same one afterwards.
    return this.componentManager().generatedComponent();
  }
}
