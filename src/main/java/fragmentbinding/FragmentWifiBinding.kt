package fragmentbinding

import android.widget.CompoundButton
import android.widget.EditText

/** The board's Wi-Fi and device settings fields of fragment_wifi. */
class FragmentWifiBinding(
    val ssidName: EditText,
    val ssidPassword: EditText,
    val ipAddress: EditText,
    val gateway: EditText,
    val subnet: EditText,
    val port: EditText,
    val model: EditText,
    val connectionMode: CompoundButton,
    val powerOutage: CompoundButton
)
