/*
 * Hands the whole window to Compose, drawing AppNavHost inside the default MaterialTheme so every
 * screen comes from one navigation graph.
 */
package com.galvira.mycbtapp

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import com.galvira.mycbtapp.navigation.AppNavHost

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme {
                AppNavHost()
            }
        }
    }
}
