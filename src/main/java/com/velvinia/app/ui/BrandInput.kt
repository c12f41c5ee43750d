/*
 * Stores typed brand text, keeping only the first 30 characters of longer input.
 */
package com.velvinia.app.ui

import androidx.compose.runtime.MutableState

/** 品牌字段输入（最多 30 字）。 */
internal class BrandInput(private val brand: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        brand.value = it.take(30)
    }
}
