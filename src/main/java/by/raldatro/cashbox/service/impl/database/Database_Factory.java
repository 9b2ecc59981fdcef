/*
 * Builds a Database around an ORMLite ConnectionSource, obtained from the stored provider each
 * time get() is called.
 */
package by.raldatro.cashbox.service.impl.database;

import com.j256.ormlite.support.ConnectionSource;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings("ALL")
public final class Database_Factory implements Factory<Database> {
  private final Provider<ConnectionSource> connectionSourceProvider;

  public Database_Factory(Provider<ConnectionSource> connectionSourceProvider) {
    this.connectionSourceProvider = connectionSourceProvider;
  }

  @Override
  public Database get() {
    return newInstance(connectionSourceProvider.get());
  }

  public static Database_Factory create(Provider<ConnectionSource> connectionSourceProvider) {
    return new Database_Factory(connectionSourceProvider);
  }

  public static Database newInstance(ConnectionSource connectionSource) {
    // Every call constructs a new Database; any reuse of the connection source depends on what the
    // provider returns.
    return new Database(connectionSource);
  }
}
