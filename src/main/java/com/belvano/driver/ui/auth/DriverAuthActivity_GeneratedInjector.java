/*
 * Declares the one method through which an implementer injects dependencies into a
 * DriverAuthActivity.
 */
package com.belvano.driver.ui.auth;

public interface DriverAuthActivity_GeneratedInjector {
  void injectDriverAuthActivity(DriverAuthActivity driverAuthActivity);
}
