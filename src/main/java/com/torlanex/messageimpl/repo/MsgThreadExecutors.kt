package com.torlanex.messageimpl.repo

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** The message rows' writer: one thread, so writes run one at a time in the order given. */
fun createMsgInfoThreadExecutor(): ExecutorService = Executors.newSingleThreadExecutor()

/** The conversation rows' writer: one thread, so writes run one at a time in the order given. */
fun createMsgGroupThreadExecutor(): ExecutorService = Executors.newSingleThreadExecutor()
