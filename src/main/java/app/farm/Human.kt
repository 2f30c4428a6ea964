/*
 * Lists the two humans, grandpa and grandma, as enum constants.
 */
package app.farm

enum class Human { GRANDPA, GRANDMA }
