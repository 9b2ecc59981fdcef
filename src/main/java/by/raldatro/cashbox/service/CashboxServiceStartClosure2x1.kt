package by.raldatro.cashbox.service

import by.peltelin.softwarecashdesk.fiscalserver.client.revocation.RevocationService
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

private class CashboxServiceStartClosure2x1(receiver: CashboxService) : MutablePropertyReference0(receiver) {
  override fun getName(): String {
    return "revocationService"
  }

  override fun getSignature(): String {
    return "getRevocationService()Lby/peltelin/softwarecashdesk/fiscalserver/client/revocation/RevocationService;"
  }

  override fun getOwner(): KDeclarationContainer {
    return Reflection.getOrCreateKotlinClass(CashboxService::class.java)
  }

  override fun get(): Any? {
    return (this.receiver as CashboxService).revocationService
  }

  override fun set(value: Any?) {
    (this.receiver as CashboxService).revocationService = value as RevocationService
  }
}
