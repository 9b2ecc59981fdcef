/*
 * Helpers for the cashbox domain: signing JSON through the token, fetching login salts, turning
 * backend HTTP errors into BackendError, deriving the login password, building the goods tree and
 * printing receipt lines. The password path runs createHash, which bcrypts the password, opens the
 * server salt with decrypt and seals the bcrypt result with encrypt. Both ciphers come from the
 * private cipher helper, so the hex prefix and Base64 tail of encrypt output are exactly the salt
 * and data arguments decrypt takes.
 */
package by.raldatro.cashbox.domain

import by.raldatro.cashbox.domain.http.SaltHttpRequest
import by.raldatro.cashbox.domain.http.SaltUnsignedHttpRequest
import by.raldatro.cashbox.domain.pojo.goods.GoodsGroup
import by.raldatro.cashbox.domain.pojo.goods.GoodsItem
import by.raldatro.cashbox.domain.pojo.goods.tree.GoodsGroupNode
import by.raldatro.cashbox.domain.pojo.goods.tree.GoodsItem as GoodsItemEntry
import by.raldatro.cashbox.domain.pojo.goods.tree.GoodsItemNode
import by.raldatro.cashbox.domain.pojo.goods.tree.GoodsNode
import by.raldatro.cashbox.domain.pojo.goods.tree.GoodsNodes
import by.raldatro.cashbox.domain.pojo.goods.tree.GoodsPackNode
import by.raldatro.corelib.cashbox.format
import by.raldatro.corelib.cashbox.pojo.currency.Currency
import by.raldatro.corelib.cashbox.pojo.error.BackendError
import by.raldatro.corelib.cashbox.pojo.printer.Align
import by.raldatro.corelib.cashbox.pojo.printer.PrintLine
import by.raldatro.corelib.cashbox.pojo.printer.Size
import by.raldatro.corelib.cashbox.pojo.printer.TextParams
import by.raldatro.corelib.cashbox.pojo.sale.PaymentType
import by.raldatro.corelib.cashbox.pojo.sale.SumWithOverage
import by.raldatro.corelib.cashbox.pojo.token.HttpResponse
import by.raldatro.corelib.cashbox.pojo.token.Information
import by.raldatro.corelib.cashbox.printer.Printer
import by.raldatro.corelib.cashbox.token.TokenRepository

import com.google.gson.JsonObject
import com.google.gson.JsonParser

import io.reactivex.Single

import java.math.BigDecimal
import java.security.SecureRandom
import java.util.Base64

import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

import org.mindrot.jbcrypt.BCrypt

val JSON_HEADER: Map<String, List<String>> = mapOf("Content-Type" to listOf("application/json"))

/**
 * Канонический JSON, подписанный СКО, в конверте:
 * {"payload": канонический JSON, "signature": CMS подпись (Base64), "certificate": сертификат (Base64)}
 */
fun createSignedJson(tokenRepository: TokenRepository, json: String, cert: ByteArray): String {
    // Both token calls block the calling thread until their Single completes; the canonical text
    // that is signed is the same string stored as payload, so the signature covers its UTF-8
    // bytes.
    val payload = tokenRepository.canonicalize(json).blockingGet()
    val signature = tokenRepository.sign(payload.toByteArray(Charsets.UTF_8)).blockingGet()
    return JsonObject().apply {
        addProperty("payload", payload)
        addProperty("signature", Base64.getEncoder().encodeToString(signature))
        addProperty("certificate", Base64.getEncoder().encodeToString(cert))
    }.toString()
}

/**
 * The token and its certificate go into the request, and SignedSaltReader turns the response into
 * a SaltWrapper.
 */
fun TokenRepository.getSaltSigned(login: String, hostUrl: String, info: Information): Single<SaltWrapper> =
    httpExecute(SaltHttpRequest(hostUrl, this, info.certificate, login))
        .flatMap(SignedSaltReader)

fun TokenRepository.getSaltUnsigned(login: String, hostUrl: String): Single<SaltWrapper> =
    httpExecute(SaltUnsignedHttpRequest(hostUrl, login))
        .flatMap(UnsignedSaltReader)

/**
 * Ошибка из ответа бэкенда: поля BackendError из JSON тела, иначе код и текст ответа
 */
fun HttpResponse.backendError(): BackendError {
    // A body that fails to parse or is not a JSON object leaves json null, so every field falls
    // back; code 404, null message and body Not Found give BackendError(404, Not Found, 404, Not
    // Found, empty url).
    val text = String(body, Charsets.UTF_8)
    val json = runCatching { JsonParser.parseString(text).asJsonObject }.getOrNull()
    // Only primitive values are read, so a nested object or array counts as absent; a non-numeric
    // errCodeForClient also falls back to the response code.
    fun field(name: String): String? = json?.get(name)?.takeIf { it.isJsonPrimitive }?.asString
    return BackendError(
        field("errCodeForClient")?.toIntOrNull() ?: code,
        field("errMessForClient") ?: message ?: text,
        field("errCodeOriginal") ?: code.toString(),
        field("errMessOriginal") ?: text,
        field("url") ?: ""
    )
}

/**
 * Пароль для входа: соль = вектор bcrypt (29) + токен (32) + зашифрованная соль сервера.
 * Без соли пароль передаётся как есть.
 */
fun createHash(password: String, salt: String?): String {
    // Salt layout by position: chars 0-28 are the bcrypt salt, 29-60 a 32-char hex token, the rest
    // the Base64 server-salt ciphertext; a non-empty salt shorter than 61 chars makes substring
    // throw.
    if (salt.isNullOrEmpty()) return password
    val derivation = BCrypt.hashpw(password, salt.substring(0, 29))
    // The bcrypt hash is the key that opens the server salt and then the plaintext sealed under
    // that salt with a fresh random token, so the result differs on every call.
    val serverSalt = decrypt(salt.substring(61), derivation, salt.substring(29, 61))
    return encrypt(derivation, serverSalt)
}

/**
 * AES-256/GCM, ключ PBKDF2WithHmacSHA256(key, токен, 1000 итераций), IV = токен.
 * Результат: токен (16 случайных байт в hex, 32 символа) + Base64(шифротекст с тегом).
 */
fun encrypt(plaintext: String, key: String): String {
    // A 5-byte plaintext gives 21 bytes with the 16-byte tag, 28 Base64 chars, so 60 chars in all;
    // %02x prints a negative byte as two digits, -1 as ff.
    val token = ByteArray(TOKEN_BYTES).also { SecureRandom().nextBytes(it) }
    val data = cipher(Cipher.ENCRYPT_MODE, key, token).doFinal(plaintext.toByteArray(Charsets.UTF_8))
    return token.joinToString("") { "%02x".format(it) } + Base64.getEncoder().encodeToString(data)
}

fun decrypt(data: String, key: String, salt: String): String {
    // Each hex pair becomes one byte, used as both PBKDF2 salt and GCM IV as in encrypt; a wrong
    // key fails the tag check and doFinal throws instead of returning text.
    val token = salt.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
    return String(cipher(Cipher.DECRYPT_MODE, key, token).doFinal(Base64.getDecoder().decode(data)), Charsets.UTF_8)
}

private const val TOKEN_BYTES = 16

private fun cipher(mode: Int, key: String, token: ByteArray): Cipher {
    // 1000 iterations and a 256-bit length give an AES-256 key; the IV reuses the token, which
    // encrypt draws fresh from SecureRandom each time, and the GCM tag is 128 bits.
    val spec = PBEKeySpec(key.toCharArray(), token, 1000, 256)
    val secret = SecretKeySpec(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded, "AES")
    return Cipher.getInstance("AES/GCM/NoPadding").apply { init(mode, secret, GCMParameterSpec(128, token)) }
}

/**
 * Дерево товаров: группы, товары и их упаковки (при поиске - упаковки с началом штрихкода query)
 */
fun Pair<List<GoodsItem>, List<GoodsGroup>>.toNodeList(query: String? = null): GoodsNodes {
    // Order is all group nodes, then each item node followed directly by its matching pack nodes;
    // an item node is added even when none of its packs match, and a null query keeps every pack.
    val nodes = mutableListOf<GoodsNode>()
    second.mapTo(nodes, ::GoodsGroupNode)
    first.forEach { item ->
        nodes.add(GoodsItemNode(item.goodId))
        item.addPackList
            .filter { query == null || it.barValue.startsWith(query) }
            .mapTo(nodes) { GoodsPackNode(item.goodId, it) }
    }
    return GoodsNodes(first.map(::GoodsItemEntry), nodes)
}

/**
 * Zero counts as a discount.
 */
fun discountName(discount: BigDecimal): String = if (discount.signum() >= 0) "СКИДКА" else "НАДБАВКА"

/**
 * Печать строк заголовка/подвала; emptyLineAfter - отступ после строк, cut - прогон ленты до отреза
 */
fun Printer.printLines(lines: List<PrintLine>?, cut: Boolean = false, emptyLineAfter: Boolean = false) {
    lines?.forEach {
        // Missing size, bold or align fall back to medium, not bold and left.
        printText(it.value, TextParams(it.size ?: Size.MIDDLE, it.isBold ?: false), it.align ?: Align.LEFT)
    }
    // The spacer follows only printed lines, while cut feeds three lines even when lines is null
    // or empty.
    if (emptyLineAfter && !lines.isNullOrEmpty()) printEmptyLines(1, 10)
    if (cut) printEmptyLines(3)
}

fun Printer.printTotals(payments: Map<PaymentType, Map<Currency, SumWithOverage>>, type: PaymentType, label: String) {
    // A type with no payments prints nothing; change is printed per currency only when overage is
    // above zero, so null and zero are skipped.
    payments[type]?.forEach { (currency, sum) ->
        printListItem(label, "=${sum.value.format()} ${currency.name}")
        sum.overage?.takeIf { it.signum() > 0 }?.let {
            printListItem("СДАЧА", "=${it.format()} ${currency.name}")
        }
    }
}
