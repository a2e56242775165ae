/*
 * Fills a DriverMainActivity's tokenRepo field from a TokenRepository provider. injectMembers
 * fetches from the provider and then assigns. The static injectTokenRepo only assigns, for callers
 * that already hold a repository.
 */
package com.belvano.driver.ui.home;

import com.belvano.driver.data.repository.TokenRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DriverMainActivity_MembersInjector implements MembersInjector<DriverMainActivity> {
  private final Provider<TokenRepository> tokenRepoProvider;

  public DriverMainActivity_MembersInjector(Provider<TokenRepository> tokenRepoProvider) {
    this.tokenRepoProvider = tokenRepoProvider;
  }

  public static MembersInjector<DriverMainActivity> create(
      Provider<TokenRepository> tokenRepoProvider) {
    return new DriverMainActivity_MembersInjector(tokenRepoProvider);
  }

  @Override
  public void injectMembers(DriverMainActivity instance) {
    // The provider is queried on every call, so the provider decides whether separate activities
    // receive the same repository.
    injectTokenRepo(instance, tokenRepoProvider.get());
  }

  public static void injectTokenRepo(DriverMainActivity instance, TokenRepository tokenRepo) {
    // Assigns the field directly, so tokenRepo cannot be private. A null argument is stored as
    // given.
    instance.tokenRepo = tokenRepo;
  }
}
