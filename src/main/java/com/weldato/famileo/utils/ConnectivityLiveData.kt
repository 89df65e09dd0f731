/*
 * Posts true or false to LiveData observers as networks come and go. onActive first posts the
 * active network's state, then registers a callback: the default-network callback on API 24 and
 * up, or a cellular or Wi-Fi request on API 21 to 23. onInactive unregisters it, so callbacks run
 * only while the LiveData is observed.
 */
package com.weldato.famileo.utils

import android.annotation.TargetApi
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import androidx.lifecycle.LiveData

class ConnectivityLiveData(private val context: Context) : LiveData<Boolean>() {

    private val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    /**
     * Set by createNetworkCallback on each onActive; onInactive unregisters whichever callback was
     * made last.
     */
    private lateinit var connectivityManagerCallback: ConnectivityManager.NetworkCallback

    private fun createNetworkCallback(): ConnectivityManager.NetworkCallback {
        connectivityManagerCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                dispatchAvailability(true)
            }
            override fun onLost(network: Network) {
                dispatchAvailability(false)
            }
        }
        return connectivityManagerCallback
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun registerNetworkRequest() {
        val builder = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)

        val networkRequest = builder.build()
        connectivityManager.registerNetworkCallback(networkRequest, createNetworkCallback())
    }

    private fun updateFromActiveNetwork() {
        val activeNetworkInfo = connectivityManager.activeNetworkInfo;
        // A null activeNetworkInfo counts as no network and is posted as false.
        dispatchAvailability(activeNetworkInfo != null && activeNetworkInfo.isConnected)
    }


    override fun onInactive() {
        super.onInactive()
        connectivityManager.unregisterNetworkCallback(connectivityManagerCallback)
    }

    override fun onActive() {
        super.onActive()
        updateFromActiveNetwork()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connectivityManager.registerDefaultNetworkCallback(createNetworkCallback())
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            registerNetworkRequest()
        }
    }

    private fun dispatchAvailability(isConnected: Boolean) {
        // postValue can be called from the ConnectivityManager callback thread; the value reaches
        // observers later on the main thread, and quick successive posts may collapse into the
        // last one.
        this@ConnectivityLiveData.postValue(isConnected)
    }
}
