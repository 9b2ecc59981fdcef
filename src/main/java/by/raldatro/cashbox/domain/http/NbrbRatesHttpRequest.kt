/*
 * Describes a fixed GET of the National Bank of Belarus exchange-rates API, with no headers or
 * body.
 */
package by.raldatro.cashbox.domain.http

import by.raldatro.corelib.cashbox.pojo.token.HttpRequest

class NbrbRatesHttpRequest : HttpRequest(
    "https://www.nbrb.by/api/exrates/rates?periodicity=0",
    HttpRequest.Method.GET,
    null,
    null,
    false
)
