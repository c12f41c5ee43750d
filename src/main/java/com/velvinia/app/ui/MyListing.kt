/*
 * Immutable listing record of display text; only imageLabel may be null.
 */
package com.velvinia.app.ui

data class MyListing(val title: String, val meta: String, val price: String, val imageLabel: String?)
