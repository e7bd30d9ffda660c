package com.daltato.pointer.master

/** The user-event interface of a tracker (no operations are called on it yet). */
interface IUserEventer
