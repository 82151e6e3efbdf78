/*
 * A suspend function object that runs one blocking OkHttp call and passes the answer to
 * applyCloudAnswer, which updates the relay page on the main thread.
 */
package cloud

import com.example.remotta_rxx.ui.relaycontrolbulut.RelayControlBulutFragment
import kotlinx.coroutines.CoroutineScope
import okhttp3.OkHttpClient
import okhttp3.Request

/** Sends the prepared request (credentials and states) to the cloud and shows the states it answers. */
class CloudLoginCoroutine(
    val client: OkHttpClient,
    val request: Request,
    val fragment: RelayControlBulutFragment
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val body = try {
            // A non-2xx status, a missing body or a thrown exception all become null, and
            // applyCloudAnswer shows null as the connection error.
            client.newCall(request).execute().use { if (it.isSuccessful) it.body?.string() else null }
        } catch (e: Exception) {
            null
        }
        applyCloudAnswer(fragment, body)
    }
}
