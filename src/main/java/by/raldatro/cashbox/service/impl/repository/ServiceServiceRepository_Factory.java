/*
 * Dagger Factory for ServiceServiceRepository. It keeps a Provider of Database, and on each get it
 * asks that provider for a Database and builds a new repository with it.
 */
package by.raldatro.cashbox.service.impl.repository;

import by.raldatro.cashbox.service.impl.database.Database;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings("ALL")
public final class ServiceServiceRepository_Factory implements Factory<ServiceServiceRepository> {
  private final Provider<Database> databaseProvider;

  public ServiceServiceRepository_Factory(Provider<Database> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public ServiceServiceRepository get() {
    // The provider is asked on every get, so whether repositories share a Database depends on how
    // Database is bound.
    return newInstance(databaseProvider.get());
  }

  public static ServiceServiceRepository_Factory create(Provider<Database> databaseProvider) {
    return new ServiceServiceRepository_Factory(databaseProvider);
  }

  public static ServiceServiceRepository newInstance(Database database) {
    return new ServiceServiceRepository(database);
  }
}
