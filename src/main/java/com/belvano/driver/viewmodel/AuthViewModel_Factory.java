/*
 * Builds AuthViewModel objects from an AuthRepository and a TokenRepository, both held as
 * providers. Each get() resolves both providers and passes the results to newInstance. create only
 * wraps the two providers, and newInstance also serves callers that already hold both
 * repositories.
 */
package com.belvano.driver.viewmodel;

import com.belvano.driver.data.repository.AuthRepository;
import com.belvano.driver.data.repository.TokenRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthViewModel_Factory implements Factory<AuthViewModel> {
  private final Provider<AuthRepository> repoProvider;

  private final Provider<TokenRepository> tokenRepoProvider;

  public AuthViewModel_Factory(Provider<AuthRepository> repoProvider,
      Provider<TokenRepository> tokenRepoProvider) {
    this.repoProvider = repoProvider;
    this.tokenRepoProvider = tokenRepoProvider;
  }

  @Override
  public AuthViewModel get() {
    // The repositories are resolved in constructor-argument order, and every call returns a fresh
    // AuthViewModel.
    return newInstance(repoProvider.get(), tokenRepoProvider.get());
  }

  public static AuthViewModel_Factory create(Provider<AuthRepository> repoProvider,
      Provider<TokenRepository> tokenRepoProvider) {
    return new AuthViewModel_Factory(repoProvider, tokenRepoProvider);
  }

  public static AuthViewModel newInstance(AuthRepository repo, TokenRepository tokenRepo) {
    return new AuthViewModel(repo, tokenRepo);
  }
}
