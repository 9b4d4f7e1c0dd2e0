/*
 * Lazily builds one shared ExamRepository over AppDatabase.getInstance, guarded by double-checked
 * locking.
 */
package com.galvira.mycbtapp.data.local

import android.content.Context

/**
 * Provider for ExamRepository with proper initialization
 */
object ExamRepositoryProvider {
    @Volatile
    private var repository: ExamRepository? = null
    
    fun getRepository(context: Context): ExamRepository {
        return repository ?: synchronized(this) {
            // The second check under the lock stops two threads that both saw null from each
            // building a repository.
            repository ?: run {
                val database = AppDatabase.getInstance(context)
                val repo = ExamRepository(database)
                repository = repo
                repo
            }
        }
    }
}
