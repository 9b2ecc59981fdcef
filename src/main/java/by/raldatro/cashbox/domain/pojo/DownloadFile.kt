/*
 * Pairs a server file entry with its local File and FileState, and derives download and install
 * decisions from them.
 */
package by.raldatro.cashbox.domain.pojo

import java.io.File

data class DownloadFile(
    val file: CashboxFile,
    val state: FileState,
    val fileOnDisk: File
) {
    val isDownloadable: Boolean
        get() = state == FileState.NOT_FOUND || state == FileState.NEED_UPDATE

    val isInstalled: Boolean
        get() = state == FileState.INSTALLED

    /**
     * Only required files count as needing an update. Optional NEED_UPDATE files are still
     * downloadable but are not flagged here.
     */
    val isNeedUpdate: Boolean
        get() = file.isRequired && state == FileState.NEED_UPDATE

    val requiredToInstall: Boolean
        get() = file.isRequired && (state == FileState.NOT_FOUND || state == FileState.DOWNLOADED)
}
