/*
 * Holds the crop format and chosen type; Unknown means nothing chosen yet.
 */
package com.weldato.famileo.app.crop

import androidx.lifecycle.ViewModel

class CropViewModel : ViewModel() {
    var format: CropFormat = CropFormat.Post
    var cropType: CropType = CropType.Unknown
}
