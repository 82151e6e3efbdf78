/*
 * A ViewModel with no fields or methods of its own.
 */
package language

import androidx.lifecycle.ViewModel

class LangViewModel : ViewModel()
