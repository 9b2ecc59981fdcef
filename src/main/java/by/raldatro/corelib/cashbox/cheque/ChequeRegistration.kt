/*
 * Two shared steps for issuing a cash document. createHeader builds a document header from the
 * open shift's parameters. registerAndSave registers the document through the token repository and
 * puts the returned id into it with withId. It then stores the document, notifies that the token
 * was updated and requests a document sync before emitting the stored document. An error at any
 * step ends the chain, and the later steps do not run.
 */
package by.raldatro.corelib.cashbox.cheque

import by.raldatro.corelib.cashbox.pojo.cheque.Cheque
import by.raldatro.corelib.cashbox.pojo.currency.Currency
import by.raldatro.corelib.cashbox.pojo.token.Information
import by.raldatro.corelib.cashbox.pojo.token.TokenRegistrationInfo
import by.raldatro.corelib.cashbox.prefs.PrefsRepository
import by.raldatro.corelib.cashbox.token.TokenRepository

import com.google.gson.Gson

import io.reactivex.Completable
import io.reactivex.Single

import java.util.Date

// Шапка документа открытой смены; по умолчанию кассир смены
internal fun PrefsRepository.createHeader(
    info: Information,
    number: Long,
    currency: Currency,
    cashierId: String?,
    extras: Cheque.Extras
): Cheque.Header {
    // The open shift is read once. Its id always goes into the header, and its cashier's name is
    // used only when cashierId is null.
    val shift = getOpenedShiftParams()
    // The creation time is the moment of the call. extras is turned into a JSON string with a new
    // Gson, so the header stores it as text, and CreateRollbackUseCase parses that text back.
    return Cheque.Header(
        shift.shiftId,
        cashierId ?: shift.cashier.name,
        TokenRegistrationInfo(info),
        number,
        Date(),
        currency,
        Gson().toJson(extras)
    )
}

// Регистрирует документ в СКО, сохраняет его и запускает отправку документов
internal fun <T : Cheque> TokenRepository.registerAndSave(
    cheque: T,
    withId: (String, T) -> T,
    save: (T) -> Completable
): Single<T> = registerCheque(cheque)
    .map { id -> withId(id, cheque) }
    .flatMap { registered ->
        save(registered)
            .andThen(notifyTokenUpdated())
            .andThen(requestSyncDocuments())
            .andThen(Single.just(registered))
    }
