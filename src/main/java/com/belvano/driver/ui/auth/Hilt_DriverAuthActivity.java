/*
 * Links DriverAuthActivity to the application's singleton component. The constructor registers a
 * context listener that calls inject() once, and generatedComponent() finds the component through
 * the Application. getDefaultViewModelProviderFactory wraps the activity's own factory with the
 * component's ViewModel routing, which is how AuthViewModel gets its repositories.
 */
package com.belvano.driver.ui.auth;

import android.app.Application;
import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.belvano.driver.DaggerDriverApp_HiltComponents_SingletonC;

import dagger.hilt.android.internal.Contexts;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base of DriverAuthActivity: passed to the component when the activity's context becomes
 * available, inside super.onCreate; its default ViewModel factory builds the @HiltViewModel classes,
 * so `by viewModels()` gets an AuthViewModel.
 */
public abstract class Hilt_DriverAuthActivity extends AppCompatActivity implements GeneratedComponentManager<Object> {
  /**
   * Limits the component call to one per instance, even if the context listener fires more than
   * once.
   */
  private boolean injected = false;

  Hilt_DriverAuthActivity() {
    super();
    // Registered in the constructor, so the listener is in place before onCreate makes the context
    // available.
    _initHiltInternal();
  }

  private void _initHiltInternal() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  @Override
  public final Object generatedComponent() {
    Application application = Contexts.getApplication(getApplicationContext());
    // An Application that is not a GeneratedComponentManager makes this throw
    // IllegalStateException naming its class.
    Preconditions.checkState(application instanceof GeneratedComponentManager,
        "Hilt Activity must be attached to an @HiltAndroidApp Application. Found: %s",
        application.getClass());
    return ((GeneratedComponentManager<?>) application).generatedComponent();
  }

  protected void inject() {
    if (!injected) {
      injected = true;
      ((DriverAuthActivity_GeneratedInjector) this.generatedComponent()).injectDriverAuthActivity(UnsafeCasts.<DriverAuthActivity>unsafeCast(this));
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return ((DaggerDriverApp_HiltComponents_SingletonC) this.generatedComponent()).viewModelFactory(super.getDefaultViewModelProviderFactory());
  }
}
