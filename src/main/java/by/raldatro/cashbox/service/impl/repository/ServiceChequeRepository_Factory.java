/*
 * Dagger Factory for ServiceChequeRepository. It keeps a Provider of Database, and on each get it
 * asks that provider for a Database and builds a new repository with it.
 */
package by.raldatro.cashbox.service.impl.repository;

import by.raldatro.cashbox.service.impl.database.Database;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings("ALL")
public final class ServiceChequeRepository_Factory implements Factory<ServiceChequeRepository> {
  private final Provider<Database> databaseProvider;

  public ServiceChequeRepository_Factory(Provider<Database> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public ServiceChequeRepository get() {
    // The provider is asked on every get, so whether repositories share a Database depends on how
    // Database is bound.
    return newInstance(databaseProvider.get());
  }

  public static ServiceChequeRepository_Factory create(Provider<Database> databaseProvider) {
    return new ServiceChequeRepository_Factory(databaseProvider);
  }

  public static ServiceChequeRepository newInstance(Database database) {
    return new ServiceChequeRepository(database);
  }
}
