/*
 * Declares three background jobs: a state sync that can be forced, a crash-report sync and a
 * file-list sync.
 */
package by.raldatro.corelib.cashbox.work

/**
 * Фоновые задачи кассы
 */
interface WorkRepository {
    fun runSyncStateWork(force: Boolean)

    fun runSyncCrashReports()

    fun runSyncFileListWork()
}
