package app.relay

import com.example.remotta_rxx.ui.relaycontrol.RelayControlFragment
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL

// Röle durumlarını JSON olarak POST eder, başarılı olursa güncel durumu yeniden çeker
class RelayBackgroundTask : Runnable {
    private val urlString: String
    private val postData: String?
    private val fragment: RelayControlFragment

    constructor(ureString: String, posData: String?, f: RelayControlFragment) {
        this.urlString = ureString
        this.postData = posData
        fragment = f
    }

    override fun run() {
        try {
            val url = URL(urlString)
            val con = url.openConnection() as HttpURLConnection
            con.requestMethod = "POST"
            con.doOutput = true
            con.setRequestProperty("Content-Type", "application/json")
            // getOutputStream opens the connection. A null postData makes write throw, which ends
            // in the error toast.
            val outputStreamWriter = OutputStreamWriter(con.getOutputStream())
            outputStreamWriter.write(postData)
            outputStreamWriter.flush()
            // The writer is closed before responseCode is read, so the whole body is sent first.
            outputStreamWriter.close()
            val responseCode = con.responseCode
            // Only a 200 triggers a fresh status fetch. Other codes end quietly, with no toast.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                fragment.requireActivity()
                    .runOnUiThread(RelayToastTask(fragment, RelayToastTask.MODE_FETCH_STATUS))
            }
            con.disconnect()
        } catch (e: Exception) {
            // Any failure, such as a malformed URL or no connection, reports MODE_SHOW_ERROR on
            // the UI thread, unless the fragment has left its activity by then.
            fragment.activity
                ?.runOnUiThread(RelayToastTask(fragment, RelayToastTask.MODE_SHOW_ERROR))
        }
    }
}
