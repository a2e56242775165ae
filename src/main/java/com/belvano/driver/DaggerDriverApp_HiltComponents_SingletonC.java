/*
 * Builds the app-wide object graph and hands its objects to the two activities and to their
 * ViewModel lookups. Builder.build() requires an ApplicationContextModule, and then initialize()
 * wires every provider once. FirebaseAuth and FirebaseDatabase are cached per component, while
 * SwitchingProvider builds a fresh repository on each get() from those cached instances. The
 * activities call injectDriverMainActivity or injectDriverAuthActivity once their context is
 * available. Their getDefaultViewModelProviderFactory goes through viewModelFactory, which sends
 * AuthViewModel and DriverOrderViewModel to this component and every other class to the activity's
 * own factory.
 */
package com.belvano.driver;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.belvano.driver.data.repository.AuthRepository;
import com.belvano.driver.data.repository.DriverOrderRepository;
import com.belvano.driver.data.repository.TokenRepository;
import com.belvano.driver.di.AppModule_ProvideFirebaseAuthFactory;
import com.belvano.driver.di.AppModule_ProvideFirebaseDatabaseFactory;
import com.belvano.driver.ui.auth.DriverAuthActivity;
import com.belvano.driver.ui.auth.DriverAuthActivity_GeneratedInjector;
import com.belvano.driver.ui.home.DriverMainActivity;
import com.belvano.driver.ui.home.DriverMainActivity_GeneratedInjector;
import com.belvano.driver.ui.home.DriverMainActivity_MembersInjector;
import com.belvano.driver.viewmodel.AuthViewModel;
import com.belvano.driver.viewmodel.AuthViewModel_Factory;
import com.belvano.driver.viewmodel.AuthViewModel_HiltModules;
import com.belvano.driver.viewmodel.DriverOrderViewModel;
import com.belvano.driver.viewmodel.DriverOrderViewModel_Factory;
import com.belvano.driver.viewmodel.DriverOrderViewModel_HiltModules_KeyModule_ProvideFactory;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.internal.DoubleCheck;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import java.util.Map;

/**
 * The app's one singleton component: AppModule's bindings are made once each, the repositories
 * (unscoped) are built on every request, and the two entry-point activities are filled here.
 */
public final class DaggerDriverApp_HiltComponents_SingletonC implements DriverMainActivity_GeneratedInjector, DriverAuthActivity_GeneratedInjector {
  /**
   * Cached per component by DoubleCheck, so AuthRepository and any other consumer share one
   * FirebaseAuth.
   */
  private Provider<FirebaseAuth> provideFirebaseAuthProvider;

  /**
   * Also cached; TokenRepository and DriverOrderRepository are both built over this one
   * FirebaseDatabase.
   */
  private Provider<FirebaseDatabase> provideFirebaseDatabaseProvider;

  /**
   * Unscoped: each get() runs authRepository() and returns a new object, and every such object
   * uses the same FirebaseAuth.
   */
  private Provider<AuthRepository> authRepositoryProvider;

  private Provider<TokenRepository> tokenRepositoryProvider;

  private Provider<DriverOrderRepository> driverOrderRepositoryProvider;

  /**
   * Goes into the ViewModel map; ViewModelProvider reaches it only when the activity's store has
   * no AuthViewModel yet.
   */
  private Provider<AuthViewModel> authViewModelProvider;

  private Provider<DriverOrderViewModel> driverOrderViewModelProvider;

  private DaggerDriverApp_HiltComponents_SingletonC(
      ApplicationContextModule applicationContextModuleParam) {
    initialize(applicationContextModuleParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  private AuthRepository authRepository() {
    return new AuthRepository(provideFirebaseAuthProvider.get());
  }

  private TokenRepository tokenRepository() {
    return new TokenRepository(provideFirebaseDatabaseProvider.get());
  }

  private DriverOrderRepository driverOrderRepository() {
    return new DriverOrderRepository(provideFirebaseDatabaseProvider.get());
  }

  /**
   * Order matters: the repository providers must be assigned before the ViewModel factories
   * capture them, or those factories would hold null providers.
   */
  private void initialize(final ApplicationContextModule applicationContextModuleParam) {
    // @Singleton module bindings: DoubleCheck calls the module method on the first get() only.
    this.provideFirebaseAuthProvider = DoubleCheck.provider(AppModule_ProvideFirebaseAuthFactory.create());
    this.provideFirebaseDatabaseProvider = DoubleCheck.provider(AppModule_ProvideFirebaseDatabaseFactory.create());
    // Ids 0, 1 and 2 pick the branch in SwitchingProvider.get() and must match its cases.
    this.authRepositoryProvider = new SwitchingProvider<>(this, 0);
    this.tokenRepositoryProvider = new SwitchingProvider<>(this, 1);
    this.driverOrderRepositoryProvider = new SwitchingProvider<>(this, 2);
    this.authViewModelProvider = AuthViewModel_Factory.create(authRepositoryProvider, tokenRepositoryProvider);
    this.driverOrderViewModelProvider = DriverOrderViewModel_Factory.create(driverOrderRepositoryProvider);
  }

  @Override
  public void injectDriverMainActivity(DriverMainActivity driverMainActivity) {
    injectDriverMainActivity2(driverMainActivity);
  }

  @Override
  public void injectDriverAuthActivity(DriverAuthActivity driverAuthActivity) {
    // DriverAuthActivity has no @Inject members; its ViewModel comes from viewModelFactory.
  }

  private DriverMainActivity injectDriverMainActivity2(DriverMainActivity instance) {
    // The main activity's tokenRepo gets its own new TokenRepository, separate from any that an
    // AuthViewModel receives.
    DriverMainActivity_MembersInjector.injectTokenRepo(instance, tokenRepository());
    return instance;
  }

  /**
   * The @HiltViewModel bindings, keyed by the class names their *_HiltModules declare.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private Map<String, javax.inject.Provider<ViewModel>> hiltViewModelMap() {
    // Rebuilt on each viewModelFactory call; the raw casts let the typed ViewModel providers sit
    // under the shared Provider<ViewModel> value type.
    return MapBuilder.<String, javax.inject.Provider<ViewModel>>newMapBuilder(2)
        .put(AuthViewModel_HiltModules.KeyModule.provide(), (javax.inject.Provider) authViewModelProvider)
        .put(DriverOrderViewModel_HiltModules_KeyModule_ProvideFactory.provide(), (javax.inject.Provider) driverOrderViewModelProvider)
        .build();
  }

  /**
   * The default ViewModel factory of the injected activities: a class keyed in the map is built
   * from this component, any other class goes to the activity's own factory.
   */
  public ViewModelProvider.Factory viewModelFactory(ViewModelProvider.Factory delegateFactory) {
    // A null delegate fails here with NullPointerException rather than later inside create.
    return new ViewModelFactory(hiltViewModelMap(), Preconditions.checkNotNull(delegateFactory));
  }

  public static final class Builder {
    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    public DaggerDriverApp_HiltComponents_SingletonC build() {
      // Throws IllegalStateException when applicationContextModule() was never called on this
      // builder.
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      return new DaggerDriverApp_HiltComponents_SingletonC(applicationContextModule);
    }
  }

  /**
   * Builds the repositories, which have no factory of their own, from the component's
   * singletons; a new instance on every get().
   */
  private static final class SwitchingProvider<T> implements Provider<T> {
    private final DaggerDriverApp_HiltComponents_SingletonC singletonC;

    /**
     * Only 0, 1 or 2 are passed in initialize(); any other value reaches the AssertionError
     * branch.
     */
    private final int id;

    SwitchingProvider(DaggerDriverApp_HiltComponents_SingletonC singletonC, int id) {
      this.singletonC = singletonC;
      this.id = id;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T get() {
      switch (id) {
        case 0: // com.belvano.driver.data.repository.AuthRepository
        return (T) singletonC.authRepository();

        case 1: // com.belvano.driver.data.repository.TokenRepository
        return (T) singletonC.tokenRepository();

        case 2: // com.belvano.driver.data.repository.DriverOrderRepository
        return (T) singletonC.driverOrderRepository();

        default: throw new AssertionError(id);
      }
    }
  }

  /**
   * Looks models up by their class's binary name, so only an exact match is served from the map;
   * subclasses and all other classes fall through to delegateFactory.
   */
  private static final class ViewModelFactory implements ViewModelProvider.Factory {
    private final Map<String, javax.inject.Provider<ViewModel>> hiltViewModelMap;

    private final ViewModelProvider.Factory delegateFactory;

    ViewModelFactory(Map<String, javax.inject.Provider<ViewModel>> hiltViewModelMap,
        ViewModelProvider.Factory delegateFactory) {
      this.hiltViewModelMap = hiltViewModelMap;
      this.delegateFactory = delegateFactory;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
      javax.inject.Provider<ViewModel> provider = hiltViewModelMap.get(modelClass.getName());
      // Example: AuthViewModel's class name finds its key and provider.get() builds it through
      // authViewModelProvider; any unmapped ViewModel class goes to delegateFactory unchanged.
      return provider != null ? (T) provider.get() : delegateFactory.create(modelClass);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass, CreationExtras extras) {
      // Same lookup as the one-argument create; mapped classes ignore the extras, which only reach
      // the delegate.
      javax.inject.Provider<ViewModel> provider = hiltViewModelMap.get(modelClass.getName());
      // The activity's factory reads the saved state and application from the extras.
      return provider != null ? (T) provider.get() : delegateFactory.create(modelClass, extras);
    }
  }
}
