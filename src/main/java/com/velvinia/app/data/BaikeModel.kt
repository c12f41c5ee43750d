/*
 * Bundles one model's details, pairing brand and category values with display labels.
 */
package com.velvinia.app.data

/**
 * Successor and series hold slug-name references; official links and sources share the label-url
 * type.
 */
data class BaikeModel(
    val slug: String,
    val name: String,
    val brand: String,
    val brandLabel: String,
    val category: String,
    val categoryLabel: String,
    val country: String,
    val region: String,
    val officialUrl: String,
    val officialLinks: List<BaikeLink>,
    val releaseYear: Int,
    val eol: Boolean,
    val successor: List<BaikeRef>,
    val specs: List<BaikeSpec>,
    val description: List<String>,
    val series: List<BaikeRef>,
    val aliases: List<String>,
    val sources: List<BaikeLink>,
)
