package com.dorvetor.petram.networking

/** A failed call: the backend's error body {"type", "detail"}, or a network failure. */
class Error(val type: ErrorType, val detail: String?)
