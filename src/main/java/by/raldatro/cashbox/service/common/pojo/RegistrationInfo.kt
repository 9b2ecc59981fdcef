/*
 * Carries a device's registration details, including an expiration date and a certificate byte
 * array, as an immutable data class. The generated data-class equality would compare the array by
 * reference, so equals and hashCode are written by hand. Two instances with the same certificate
 * bytes therefore count as equal and hash alike.
 */
package by.raldatro.cashbox.service.common.pojo

import java.util.Date

data class RegistrationInfo(val organizationName: String,
                            val unp: String,
                            val deviceId: String,
                            val isRegistered: Boolean,
                            val city: String,
                            val regNumber: String,
                            val address: String,
                            val operatorName: String,
                            val operatorCode: String,
                            val model: String,
                            val expirationDate: Date,
                            val certificate: ByteArray) {

    // The certificate is compared by content, not by array reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // A null or a different class fails here, so the cast below cannot throw.
        if (javaClass != other?.javaClass) return false

        other as RegistrationInfo

        if (organizationName != other.organizationName) return false
        if (unp != other.unp) return false
        if (deviceId != other.deviceId) return false
        if (isRegistered != other.isRegistered) return false
        if (city != other.city) return false
        if (regNumber != other.regNumber) return false
        if (address != other.address) return false
        if (operatorName != other.operatorName) return false
        if (operatorCode != other.operatorCode) return false
        if (model != other.model) return false
        // Date equality compares millisecond timestamps, so dates one millisecond apart are
        // unequal.
        if (expirationDate != other.expirationDate) return false
        if (!certificate.contentEquals(other.certificate)) return false

        return true
    }

    /**
     * Must stay in step with equals: a field added to one must be added to the other.
     */
    override fun hashCode(): Int {
        // Each step multiplies the running hash by 31 and adds the next field's hash, so field
        // order matters; with hashes 1 then 2 the result is 31*1+2 = 33.
        var result = organizationName.hashCode()
        result = 31 * result + unp.hashCode()
        result = 31 * result + deviceId.hashCode()
        result = 31 * result + isRegistered.hashCode()
        result = 31 * result + city.hashCode()
        result = 31 * result + regNumber.hashCode()
        result = 31 * result + address.hashCode()
        result = 31 * result + operatorName.hashCode()
        result = 31 * result + operatorCode.hashCode()
        result = 31 * result + model.hashCode()
        result = 31 * result + expirationDate.hashCode()
        result = 31 * result + certificate.contentHashCode()
        return result
    }
}
