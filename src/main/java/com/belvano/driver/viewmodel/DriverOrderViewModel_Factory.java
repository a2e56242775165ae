/*
 * Builds DriverOrderViewModel objects from a DriverOrderRepository provider. get() resolves the
 * provider and hands the repository to newInstance. create wraps a provider, and newInstance
 * builds the view model from a repository that has already been resolved.
 */
package com.belvano.driver.viewmodel;

import com.belvano.driver.data.repository.DriverOrderRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DriverOrderViewModel_Factory implements Factory<DriverOrderViewModel> {
  private final Provider<DriverOrderRepository> repoProvider;

  public DriverOrderViewModel_Factory(Provider<DriverOrderRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public DriverOrderViewModel get() {
    // Every call queries the provider again and returns a new DriverOrderViewModel.
    return newInstance(repoProvider.get());
  }

  public static DriverOrderViewModel_Factory create(Provider<DriverOrderRepository> repoProvider) {
    return new DriverOrderViewModel_Factory(repoProvider);
  }

  public static DriverOrderViewModel newInstance(DriverOrderRepository repo) {
    return new DriverOrderViewModel(repo);
  }
}
