/*
 * Declares the one method through which an implementer injects dependencies into a
 * DriverMainActivity.
 */
package com.belvano.driver.ui.home;

public interface DriverMainActivity_GeneratedInjector {
  void injectDriverMainActivity(DriverMainActivity driverMainActivity);
}
