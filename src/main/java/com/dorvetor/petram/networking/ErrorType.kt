/*
 * The kinds of Error. Api maps a backend type name to one of these, or to Unknown.
 */
package com.dorvetor.petram.networking

enum class ErrorType { NotFound, Unauthorized, MFAEnabled, BadRequest, Conflict, Network, Unknown }
