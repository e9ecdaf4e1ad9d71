package com.dorvetor.petram.models

import java.io.Serializable

/** Where an action happened: the page, parent component or message ids, for analytics. */
class Attribution(
    var page: String? = null,
    var component: String? = null,
    var message: String? = null
) : Serializable {
    var subType: String? = null
    var metadata: HashMap<String, String>? = hashMapOf()
}
