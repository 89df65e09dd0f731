package com.weldato.famileo.app.kitty

import android.content.DialogInterface

import com.weldato.famileo.utils.AppPreferences

internal object DialogShowListener : DialogInterface.OnShowListener
{
    // The flag is set as soon as the dialog appears, whether or not it is read.
    override fun onShow(dialog: DialogInterface?)
    {
        //Enregistre le fait que l'utilisateur a lu l'info
        AppPreferences().kittyHelpOk = true
    }
}
