/*
 * Links from Config; the electronic records URL may be absent.
 */
package com.dorvetor.petram.models

class UrlsConfig(val termsOfUseUrl: String, val electronicRecordsUrl: String?)
