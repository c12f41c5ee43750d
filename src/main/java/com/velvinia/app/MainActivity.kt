package com.velvinia.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.velvinia.app.data.Api
import com.velvinia.app.data.Texts
import com.velvinia.app.ui.AppRoot

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Api.init(this)
        Texts.init(this)
        Texts.refresh(this)
        setContent { AppRoot() }
    }
}
