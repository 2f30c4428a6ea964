/*
 * Lets this package use location.LocationManager under its short name.
 */
package app.location

typealias LocationManager = location.LocationManager
