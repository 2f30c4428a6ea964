/*
 * Logging shortcuts that pass a fixed or given tag to the app log; p logs at debug level and
 * severe at warn level.
 */
package rs.core

import logging.AppLog

fun p(message: String) = AppLog.debug("p", message)

fun log(message: String) = AppLog.log("log", message)

fun log(tag: String, message: String) = AppLog.log(tag, message)

fun logWithTag(tag: String, message: String) = AppLog.log(tag, message)

fun info(message: String) = AppLog.log("info", message)

fun severe(message: String) = AppLog.warn("severe", message)

fun mpLog(message: String) = AppLog.log("mp", message)
