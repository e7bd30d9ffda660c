/*
 * Fetches the SDK log configuration and STS access credentials from the repository on the IO
 * dispatcher. Each outcome is wrapped in a Success or Error result instead of being thrown. Both
 * calls share one mutex and one busy flag, so a call that overlaps either one gets an Error at
 * once rather than waiting. The repository is created on first use.
 */
package com.daltato.pointer.sls

import com.daltato.pointer.sls.entity.AccessConfig
import com.daltato.pointer.sls.entity.LogServiceConfig
import com.daltato.pointer.sls.service.SLSLogRepository

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex

class SLSNetworkManager() {
    
    private val repository: SLSLogRepository by lazy {
        SLSLogRepository()
    }
    
    /**
     * Shared by fetchConfig and refreshSTS. tryLock turns callers away instead of making them
     * wait.
     */
    private val mutex = Mutex()
    
    private val isRequesting = AtomicBoolean(false)
    
    /**
     * Callers must check which subtype they received before reading data or exception.
     */
    sealed class Result<out T> {
        
        data class Success<out T>(val data: T) : Result<T>()
        
        data class Error<out T>(val exception: Throwable) : Result<T>()
    }
    
    suspend fun fetchConfig(): Result<LogServiceConfig> = withContext(Dispatchers.IO) {
        // Reject the call while another request is still running
        if (!mutex.tryLock() || !isRequesting.compareAndSet(false, true)) {
            return@withContext Result.Error(IllegalStateException("fetchConfig in progress"))
        }
        try {
            val resp = repository.getSdkConfig()
            // A response that is not OK and an OK response with null data each become an Error
            // with its own message.
            if (resp.isOK()) {
                val data = resp.data
                if (data != null) {
                    Result.Success(data)
                } else {
                    Result.Error(Exception("getSdkConfig response data is empty"))
                }
            } else {
                Result.Error(Exception("getSdkConfig request failed"))
            }
        } catch (e: Exception) {
            // Any repository exception is wrapped again with the call name before its message,
            // e.g. "getSdkConfig timeout".
            Result.Error(Exception("getSdkConfig ${e.message}"))
        } finally {
            // Runs on every exit from the try block, including exceptions, so the next request is
            // not blocked.
            mutex.unlock()
            isRequesting.set(false)
        }
    }
    
    /**
     * Follows the same flow as fetchConfig. Because the lock is shared, it is rejected while a
     * config fetch is running.
     */
    suspend fun refreshSTS(): Result<AccessConfig> = withContext(Dispatchers.IO) {
        // Reject the call while another request is still running
        if (!mutex.tryLock() || !isRequesting.compareAndSet(false, true)) {
            return@withContext Result.Error(IllegalStateException("refreshSTS in progress"))
        }
        try {
            val resp = repository.getSdkSts()
            if (resp.isOK()) {
                val data = resp.data
                if (data != null) {
                    Result.Success(data)
                } else {
                    Result.Error(Exception("getSdkSts response data is empty"))
                }
            } else {
                Result.Error(Exception("getSdkSts request failed"))
            }
        } catch (e: Exception) {
            Result.Error(Exception("getSdkSts ${e.message}"))
        } finally {
            mutex.unlock()
            isRequesting.set(false)
        }
    }
}
