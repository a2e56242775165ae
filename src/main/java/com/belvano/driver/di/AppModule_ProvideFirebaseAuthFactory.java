/*
 * Supplies AppModule's FirebaseAuth binding: create() hands out one shared factory, get() defers
 * to the static provideFirebaseAuth(), and that method asks the module on every call and rejects a
 * null result.
 */
package com.belvano.driver.di;

import com.google.firebase.auth.FirebaseAuth;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Dagger factory for FirebaseAuth. It caches nothing: the singleton component wraps it so the
 * module method runs once.
 */
public final class AppModule_ProvideFirebaseAuthFactory implements Factory<FirebaseAuth> {
  @Override
  public FirebaseAuth get() {
    return provideFirebaseAuth();
  }

  public static AppModule_ProvideFirebaseAuthFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Static, so callers can obtain the value without a factory instance; get() takes this same
   * path.
   */
  public static FirebaseAuth provideFirebaseAuth() {
    // Throws NullPointerException if the module method returns null.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideFirebaseAuth());
  }

  /**
   * One stateless instance is shared and made on the first create() call.
   */
  private static final class InstanceHolder {
    private static final AppModule_ProvideFirebaseAuthFactory INSTANCE = new AppModule_ProvideFirebaseAuthFactory();
  }
}
