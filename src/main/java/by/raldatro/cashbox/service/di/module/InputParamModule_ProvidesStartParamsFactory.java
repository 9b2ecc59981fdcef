/*
 * Supplies StartParams by asking the held InputParamModule on every get; nothing is cached between
 * calls.
 */
package by.raldatro.cashbox.service.di.module;

import by.raldatro.cashbox.service.core.StartParams;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings("ALL")
public final class InputParamModule_ProvidesStartParamsFactory implements Factory<StartParams> {
  private final InputParamModule module;

  public InputParamModule_ProvidesStartParamsFactory(InputParamModule module) {
    this.module = module;
  }

  @Override
  public StartParams get() {
    return providesStartParams(module);
  }

  public static InputParamModule_ProvidesStartParamsFactory create(InputParamModule module) {
    return new InputParamModule_ProvidesStartParamsFactory(module);
  }

  public static StartParams providesStartParams(InputParamModule instance) {
    // checkNotNull turns a null from the module into a NullPointerException carrying this message,
    // so consumers never receive a null StartParams.
    return Preconditions.checkNotNull(instance.providesStartParams(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
