/*
 * Holds a single image value, as a string, for a service response.
 */
package by.raldatro.cashbox.service.api

data class ImageOutputData(
        val img: String
)
