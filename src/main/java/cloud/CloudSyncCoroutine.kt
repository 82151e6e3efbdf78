/*
 * Fetches the user's relay states from the cloud with a form-encoded POST over HttpURLConnection
 * and hands the answer to applyCloudAnswer. The blocking request runs on whatever thread invokes
 * the object. applyCloudAnswer then switches to the main thread through the fragment's activity
 * and sets all eight relays from one answer.
 */
package cloud

import android.widget.Toast
import com.example.remotta_rxx.R
import com.example.remotta_rxx.ui.relaycontrolbulut.RelayControlBulutFragment
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/** Reads the user's relay states from the cloud (POST rxx/user.php with the credentials alone). */
class CloudSyncCoroutine(
    val username: String,
    val password: String,
    val baseUrl: String,
    val fragment: RelayControlBulutFragment
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val body = try {
            // baseUrl is joined as it stands, so it must end with a slash for the path to come out
            // as .../rxx/user.php.
            val con = URL("${baseUrl}rxx/user.php").openConnection() as HttpURLConnection
            // Only HTTPS connections get the fragment's socket factory; plain HTTP connections go
            // out without it.
            if (con is HttpsURLConnection) {
                con.sslSocketFactory = fragment.createTrustedSocketFactory()
            }
            con.requestMethod = "POST"
            con.doOutput = true
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            // Both fields are URL-encoded, so an & or = inside the credentials cannot split the
            // form into extra fields.
            val form = "user_name=" + URLEncoder.encode(username, "UTF-8") +
                "&user_password=" + URLEncoder.encode(password, "UTF-8")
            con.outputStream.use { it.write(form.toByteArray()) }
            // Any status other than 200 gives null, and the body is not read.
            val answer = if (con.responseCode == HttpURLConnection.HTTP_OK) con.inputStream.bufferedReader().use { it.readText() } else null
            con.disconnect()
            answer
        } catch (e: Exception) {
            null
        }
        applyCloudAnswer(fragment, body)
    }
}

/**
 * On the main thread, applies the states of the cloud's answer {"relay1":0, ..., "relay8":1} to the
 * page; a null or unreadable answer shows the connection error instead.
 */
internal fun applyCloudAnswer(fragment: RelayControlBulutFragment, body: String?) {
    // When the fragment is detached, activity is null, and the answer is dropped without any
    // toast.
    fragment.activity?.runOnUiThread {
        try {
            // A null body throws here and lands in the catch, so it is shown the same way as an
            // unreadable answer.
            val json = JSONObject(body!!)
            // All eight keys are read before any relay is set, so an answer that lacks even one
            // key changes nothing on the page.
            val states = IntArray(8) { json.getInt("relay${it + 1}") }
            for (i in 0 until 8) {
                fragment.setRelayState(i, states[i], fragment.getRelayImage(i))
            }
        } catch (e: Exception) {
            Toast.makeText(fragment.context, fragment.context?.getString(R.string.connection_error_title), Toast.LENGTH_SHORT).show()
        }
    }
}
