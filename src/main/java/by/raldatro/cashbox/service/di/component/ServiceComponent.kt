/*
 * Dagger component that assembles the service's object graph from three modules and keeps one
 * instance of each @Singleton binding per component.
 */
package by.raldatro.cashbox.service.di.component

import by.raldatro.cashbox.service.CashboxService
import by.raldatro.cashbox.service.di.module.InputParamModule
import by.raldatro.cashbox.service.di.module.RepositoryModule
import by.raldatro.cashbox.service.di.module.ServiceModule
import by.raldatro.cashbox.service.web.CashboxHttpServer
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(modules = [ServiceModule::class, RepositoryModule::class, InputParamModule::class])
interface ServiceComponent {

    /**
     * Returns the HTTP server with all of its dependencies resolved from this graph.
     */
    fun cashboxHttpServer(): CashboxHttpServer

    fun inject(cashboxService: CashboxService)

}
