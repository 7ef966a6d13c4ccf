/*
 * Starts dagger-android from the Application and copies two device facts into AppSingleton's
 * static fields. The language comes from the default Locale at start and again after each
 * configuration change. The online flag is read once at start, then re-read by a receiver on each
 * connectivity broadcast for as long as the process lives.
 */
package com.torraro.shopping

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.net.ConnectivityManager
import com.torraro.shopping.core.data.singleton.AppSingleton
import com.torraro.shopping.core.di.DaggerAppComponent
import dagger.android.AndroidInjector
import dagger.android.DaggerApplication
import java.util.Locale

/**
 * Builds the object graph, and keeps AppSingleton's connectivity and language in step with the
 * device.
 */
class App : DaggerApplication() {

    /**
     * DaggerApplication calls this to inject itself; create(this) binds this App as the graph's
     * Application.
     */
    override fun applicationInjector(): AndroidInjector<out DaggerApplication> =
        DaggerAppComponent.factory().create(this)

    @Suppress("DEPRECATION")
    override fun onCreate() {
        super.onCreate()
        AppSingleton.lang = Locale.getDefault().language
        val connectivity = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        AppSingleton.isOnline = connectivity.activeNetworkInfo?.isConnected == true
        registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                AppSingleton.isOnline = connectivity.activeNetworkInfo?.isConnected == true
            }
        }, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        AppSingleton.lang = Locale.getDefault().language
    }
}
