// Part of the host stand-in (see StartApp.kt): what Android does when it starts the app's process
// and that Robolectric leaves out, creating the content providers that the manifest declares (the
// ones that start Firebase and the process lifecycle).
package com.weldato.famileo.host

import android.content.ContentProvider
import android.content.pm.PackageManager
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Robolectric

object AndroidHost {

    fun startProviders() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        val providers = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PROVIDERS).providers.orEmpty()
        // Unlike Android, which creates every declared provider before Application.onCreate, this
        // skips names ending in FileProvider and runs after the Application exists.
        providers.filter { !it.name.endsWith("FileProvider") }.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
        }
    }
}
