package by.raldatro.cashbox.service.common.pojo

// extras of a registered document, sent to the backend with its id
data class Extra(val docId: String,
                 val tokenSerial: String,
                 val extra: String)
