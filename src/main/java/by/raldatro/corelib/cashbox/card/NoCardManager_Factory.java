/*
 * Dagger factory for NoCardManager. create returns one shared factory from a lazily loaded holder
 * class, while get and newInstance build a new manager on every call.
 */
package by.raldatro.corelib.cashbox.card;

import dagger.internal.Factory;

public final class NoCardManager_Factory implements Factory<NoCardManager> {
  @Override
  public NoCardManager get() {
    return newInstance();
  }

  public static NoCardManager_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static NoCardManager newInstance() {
    return new NoCardManager();
  }

  private static final class InstanceHolder {
    private static final NoCardManager_Factory INSTANCE = new NoCardManager_Factory();
  }
}
