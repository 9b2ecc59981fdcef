/*
 * Starts the cashbox service process and logs certificate revocation events. start tunes logging,
 * reads the port, builds the Dagger graph and injects the fields, then starts the revocation
 * service and the HTTP server. It also listens on the bus for endpoint changes, which replace the
 * revocation service. The instance subscribes itself to each revocation service, so
 * onRevocationServiceEvent receives that service's events.
 */
package by.raldatro.cashbox.service

import by.peltelin.softwarecashdesk.fiscalserver.client.revocation.DownloadConfigSuccededEvent
import by.peltelin.softwarecashdesk.fiscalserver.client.revocation.DownloadCrlErrorEvent
import by.peltelin.softwarecashdesk.fiscalserver.client.revocation.DownloadCrlSuccededEvent
import by.peltelin.softwarecashdesk.fiscalserver.client.revocation.RevocationEvent
import by.peltelin.softwarecashdesk.fiscalserver.client.revocation.RevocationService
import by.peltelin.softwarecashdesk.fiscalserver.client.revocation.RevocationSubscriber
import by.peltelin.softwarecashdesk.fiscalserver.client.revocation.StartDownloadCrlEvent
import by.raldatro.cashbox.service.core.Events
import by.raldatro.cashbox.service.core.FiscalFactory
import by.raldatro.cashbox.service.core.StartParams
import by.raldatro.cashbox.service.di.component.DaggerServiceComponent
import by.raldatro.cashbox.service.di.module.InputParamModule
import by.raldatro.cashbox.service.impl.checker.ConnectionChecker
import by.raldatro.cashbox.service.web.CashboxHttpServer
import by.raldatro.corelib.domain.bus.Bus
import by.raldatro.corelib.domain.utils.Logger
import com.j256.ormlite.logger.Level
import java.io.PrintStream
import javax.inject.Inject

class CashboxService : RevocationSubscriber {
    @Inject
    lateinit var logger: Logger
    @Inject
    lateinit var httpServer: CashboxHttpServer
    @Inject
    lateinit var fiscalFactory: FiscalFactory
    @Inject
    lateinit var connectionChecker: ConnectionChecker
    /**
     * Not injected: set in start and replaced each time the endpoint changes.
     */
    internal lateinit var revocationService: RevocationService
    @Inject
    lateinit var bus: Bus

    fun start(args: Array<String>) {
        com.j256.ormlite.logger.Logger.setGlobalLogLevel(Level.ERROR)
        // PrintStream with a file name creates or truncates log.txt in the working directory, so
        // each start clears earlier output.
        System.setOut(PrintStream("log.txt"))
        // The first argument starting with "port=" is split on "=", and the second part is parsed:
        // "port=8080" gives 8080, while "port=" or "port=abc" give null, and the default 22222 is
        // used.
        val portParam = args.firstOrNull { it.startsWith("port=") }?.split("=")?.get(1)?.toIntOrNull()
        val component = DaggerServiceComponent
                .builder()
                .inputParamModule(InputParamModule(StartParams(portParam
                        ?: 22222)))
                .build()
        // Every lateinit field marked @Inject must be set here before it is used below, or access
        // throws UninitializedPropertyAccessException.
        component.inject(this)

        // The client factory is built after injection, and this instance is subscribed before
        // start is called on the service.
        revocationService = fiscalFactory.createClientFactory().createRevocationService().apply {
            subscribe(this@CashboxService)
            start()
        }

        httpServer.start()

        bus
                .listen(Events.EndpointChangedEvent::class)
                .subscribe {
                    // The old service is unsubscribed and stopped before the replacement from a
                    // fresh client factory is assigned, so only one service reports events to this
                    // object.
                    if (::revocationService.isInitialized) {
                        revocationService.apply {
                            unsubscribe(this@CashboxService)
                            stop()
                        }
                    }
                    revocationService = fiscalFactory.createClientFactory().createRevocationService().apply {
                        subscribe(this@CashboxService)
                        start()
                    }
                }
    }

    override fun onRevocationServiceEvent(revocationEvent: RevocationEvent) {
        when (revocationEvent) {
            is StartDownloadCrlEvent -> logger.info(TAG, "Start to download CRL for [${revocationEvent.label.toString()}]")
            is DownloadConfigSuccededEvent -> logger.info(TAG, "File received: ${revocationEvent.label}")
            is DownloadCrlSuccededEvent -> {
                var message = "CRL updated for ${revocationEvent.label}"
                // A CRL number of 0 adds nothing, and the date appears only with a non-zero
                // number: number 5 with date D gives "CRL updated for L. # 5. date D".
                if (revocationEvent.crlNumber != 0L) {
                    message += ". # ${revocationEvent.crlNumber}"
                    if (revocationEvent.crlThisUpdate != null) {
                        message += ". date ${revocationEvent.crlThisUpdate}"
                    }
                }
                logger.info(TAG, message)
            }
            is DownloadCrlErrorEvent -> logger.info(TAG, "CRL download failed for [${revocationEvent.label}], error: ${revocationEvent.exception.localizedMessage}")
        }
    }

    companion object {
        private const val TAG = "CashboxService"
    }
}
