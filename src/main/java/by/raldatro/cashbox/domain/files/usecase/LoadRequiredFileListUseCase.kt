/*
 * Streams the stored download list for a version name straight from the file repository, with no
 * network request; a null version makes buildUseCase throw IllegalStateException while the
 * observable is being built.
 */
package by.raldatro.cashbox.domain.files.usecase

import by.raldatro.cashbox.domain.files.FileRepository
import by.raldatro.cashbox.domain.pojo.DownloadFile
import by.raldatro.corelib.domain.executor.Executors
import by.raldatro.corelib.domain.usecase.ObservableUseCase

import io.reactivex.Observable

import javax.inject.Inject

class LoadRequiredFileListUseCase @Inject constructor(private val fileRepository: FileRepository,
                                                      executors: Executors) : ObservableUseCase<List<DownloadFile>, String>(executors) {
    override fun buildUseCase(params: String?): Observable<List<DownloadFile>> =
            fileRepository.getFileList(checkNotNull(params))
}
