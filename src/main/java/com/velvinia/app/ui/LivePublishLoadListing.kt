package com.velvinia.app.ui

import com.velvinia.app.data.Listing
import com.velvinia.app.data.Repo

/**
 * livePublishLoadDetail calls this on Dispatchers.IO.
 */
internal fun livePublishLoadListing(lid: Int): Listing {
    return Repo.listing(lid)
}
