/*
 * Holds the fixed text that the gallery screen shows, as read-only LiveData.
 */
package gallery

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class GalleryViewModel : ViewModel() {
    val text: LiveData<String> = MutableLiveData("This is gallery Fragment")
}
