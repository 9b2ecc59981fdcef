/*
 * Builds fiscal server clients that point at the endpoint URL currently held in
 * ServicePrefsManager.
 */
package by.raldatro.cashbox.service.core

import by.peltelin.softwarecashdesk.fiscalserver.client.FiscalClient
import by.peltelin.softwarecashdesk.fiscalserver.client.FiscalClientConfig
import by.peltelin.softwarecashdesk.fiscalserver.client.FiscalClientFactory
import by.peltelin.softwarecashdesk.fiscalserver.client.impl.DefaultFiscalClientFactory
import by.raldatro.cashbox.service.impl.prefs.ServicePrefsManager
import javax.inject.Inject

class FiscalFactory @Inject constructor(
        private val prefsManager: ServicePrefsManager
) {

    /**
     * Reads the endpoint URL on every call, so a changed endpoint applies to factories and clients
     * created afterwards.
     */
    fun createClientFactory(): FiscalClientFactory {
        return DefaultFiscalClientFactory(FiscalClientConfig(
                prefsManager.getCurrentEndpointUrl()
        ))
    }

    fun createClient(): FiscalClient {
        return createClientFactory().createClient()
    }

}
