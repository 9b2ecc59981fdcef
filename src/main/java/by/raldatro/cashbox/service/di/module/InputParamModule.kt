/*
 * Puts the StartParams given to its constructor into the graph, so this module must be supplied
 * when the component is built.
 */
package by.raldatro.cashbox.service.di.module

import by.raldatro.cashbox.service.core.StartParams
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class InputParamModule(private val startParams: StartParams) {

    @Provides
    @Singleton
    fun providesStartParams(): StartParams = startParams

}
