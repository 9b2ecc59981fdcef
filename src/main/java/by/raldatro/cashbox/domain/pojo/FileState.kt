/*
 * Lifecycle states of a file; DownloadFile derives its flags from them.
 */
package by.raldatro.cashbox.domain.pojo

enum class FileState {
    NOT_FOUND,
    IN_PROGRESS,
    DOWNLOADED,
    INSTALLED,
    NEED_UPDATE
}
