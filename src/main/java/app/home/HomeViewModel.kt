/*
 * Holds the fixed text that the home screen shows, as read-only LiveData.
 */
package app.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class HomeViewModel : ViewModel() {
    val text: LiveData<String> = MutableLiveData("This is home Fragment")
}
