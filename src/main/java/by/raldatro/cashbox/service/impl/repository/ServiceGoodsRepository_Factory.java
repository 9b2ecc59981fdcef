/*
 * Dagger Factory for ServiceGoodsRepository. It keeps a Provider of Database, and on each get it
 * asks that provider for a Database and builds a new repository with it.
 */
package by.raldatro.cashbox.service.impl.repository;

import by.raldatro.cashbox.service.impl.database.Database;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings("ALL")
public final class ServiceGoodsRepository_Factory implements Factory<ServiceGoodsRepository> {
  private final Provider<Database> databaseProvider;

  public ServiceGoodsRepository_Factory(Provider<Database> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public ServiceGoodsRepository get() {
    // The provider is asked on every get, so whether repositories share a Database depends on how
    // Database is bound.
    return newInstance(databaseProvider.get());
  }

  public static ServiceGoodsRepository_Factory create(Provider<Database> databaseProvider) {
    return new ServiceGoodsRepository_Factory(databaseProvider);
  }

  public static ServiceGoodsRepository newInstance(Database database) {
    return new ServiceGoodsRepository(database);
  }
}
