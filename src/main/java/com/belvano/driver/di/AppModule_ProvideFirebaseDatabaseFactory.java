/*
 * Supplies AppModule's FirebaseDatabase binding in the same shape: create() returns the shared
 * factory, get() calls the static provideFirebaseDatabase(), and that method asks the module each
 * time and rejects null.
 */
package com.belvano.driver.di;

import com.google.firebase.database.FirebaseDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Dagger factory for FirebaseDatabase. It caches nothing: the singleton component wraps it so the
 * module method runs once.
 */
public final class AppModule_ProvideFirebaseDatabaseFactory implements Factory<FirebaseDatabase> {
  @Override
  public FirebaseDatabase get() {
    return provideFirebaseDatabase();
  }

  public static AppModule_ProvideFirebaseDatabaseFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Static, so the value can be had without a factory instance; get() takes this same path, so
   * both fail alike on a null from the module.
   */
  public static FirebaseDatabase provideFirebaseDatabase() {
    // Throws NullPointerException if the module method returns null.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideFirebaseDatabase());
  }

  /**
   * One stateless instance is shared and made on the first create() call.
   */
  private static final class InstanceHolder {
    private static final AppModule_ProvideFirebaseDatabaseFactory INSTANCE = new AppModule_ProvideFirebaseDatabaseFactory();
  }
}
