/*
 * Declares the storage used by the use cases: a fetched file list is saved under a version name,
 * then read back as downloads.
 */
package by.raldatro.cashbox.domain.files

import by.raldatro.cashbox.domain.pojo.CashboxFile
import by.raldatro.cashbox.domain.pojo.DownloadFile

import io.reactivex.Completable
import io.reactivex.Observable

interface FileRepository {

    fun saveFileList(appList: List<CashboxFile>, currentArmVersionName: String): Completable

    fun getFileList(currentArmVersionName: String): Observable<List<DownloadFile>>

    fun notifyFileDownloaded(url: String): Completable
}
