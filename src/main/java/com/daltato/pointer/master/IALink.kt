package com.daltato.pointer.master

/** The deep-link (A-link) interface of the trackers (no operations are called on it yet). */
interface IALink
