/*
 * Turns horizontal swipes on relay icons into relay state changes for either a local-network or a
 * cloud relay fragment. On ACTION_DOWN the listener records where the touch starts. On ACTION_UP
 * or ACTION_CANCEL it measures the movement, and if that is a horizontal swipe longer than the
 * fragment's swipeThreshold, it updates the icon through setRelayState, writes the fragment's
 * relayStates array and calls sendRelayStates. The local and cloud branches run the same steps and
 * differ only in which fragment class the stored Fragment is cast to.
 */
package app.relay

import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.example.remotta_rxx.R
import com.example.remotta_rxx.ui.relaycontrol.RelayControlFragment
import com.example.remotta_rxx.ui.relaycontrolbulut.RelayControlBulutFragment

/**
 * One instance serves one icon, either a single relay index or the -1/-2 all-on and all-off
 * controls, and it keeps per-gesture state between touch events.
 */
class RelaySwipeListener : View.OnTouchListener {

    // Hangi fragmenta çalıştığını tutmak için (Yerel Ağ veya Bulut)
    private val fragment: Fragment // Bu bir RelayControlFragment veya RelayControlBulutFragment'tan biri olacak

    // Hangi röleye dokunulduğunu belirten index (0-7 arası tekil röle, -1 tümünü aç, -2 tümünü kapat)
    private val relayIndex: Int
    /**
     * Icon that is updated on a single-relay swipe; the -1 and -2 cases ignore it and look up each
     * icon with getRelayImage instead.
     */
    private val relayImageView: ImageView

    /**
     * Start point of the current gesture, written on each ACTION_DOWN and read on the next
     * ACTION_UP or ACTION_CANCEL; an UP without a prior DOWN measures from the last stored start,
     * which is 0,0 before the first touch.
     */
    private var touchStartX = 0f
    private var touchStartY = 0f

    // Hangi fragment türüyle çalıştığını belirlemek için bayrak
    private val mode: Int

    /**
     * Selects which fragment class onTouch casts to; any value other than MODE_LOCAL takes the
     * cloud branch.
     */
    companion object {
        const val MODE_LOCAL = 0
        const val MODE_CLOUD = 1
    }

    // Hem yerel hem bulut için ortak constructor
    constructor(fragment: Fragment, index: Int, imageView: ImageView, mode: Int) {
        // The mode must match the fragment's real class, because onTouch casts with as and a
        // mismatch throws ClassCastException on the first qualifying swipe.
        this.fragment = fragment
        this.relayIndex = index
        this.relayImageView = imageView
        this.mode = mode
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (mode) {
            MODE_LOCAL -> {
                // Returning true on ACTION_DOWN claims the gesture, so this view keeps receiving
                // the later events of the same touch, including the ACTION_UP read below.
                val action = event.getAction()

                if (action == MotionEvent.ACTION_DOWN) {
                    touchStartX = event.x
                    touchStartY = event.y
                    return true // Dokunmayı tüketiyoruz
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    val touchEndX = event.x
                    val touchEndY = event.y

                    // The deltas are signed, and a positive deltaX means the finger moved right.
                    // For example, a start of (40, 100) and an end of (170, 120) give deltaX=130
                    // and deltaY=20.
                    val deltaX = touchEndX - touchStartX
                    val deltaY = touchEndY - touchStartY

                    // A swipe counts only when horizontal movement beats vertical movement and
                    // exceeds swipeThreshold. For example, dx=120 and dy=30 pass when swipeThreshold is
                    // below 120.
                    if (Math.abs(deltaX) > Math.abs(deltaY) && Math.abs(deltaX) > (fragment as RelayControlFragment).swipeThreshold) {

                        // Yatay kaydırma algılandı
                        if (deltaX > 0) { // Sağa kaydırma - dokunulan röleyi aç
                            // Each branch below sets the icon and the relayStates entry for the
                            // affected relays, then calls sendRelayStates once before showing a
                            // toast.
                            val r = fragment.relayStates
                            // Indexes 0 through 7 address one relay, while -1 and -2 address all
                            // eight. Any other index changes nothing, but the swipe is still
                            // reported as handled below.
                            if (relayIndex >= 0 && relayIndex < 8) { // Tekil röle
                                // Sadece dokunulan butonu aç
                                fragment.setRelayState(relayIndex, 1, relayImageView)
                                r[relayIndex] = 1
                                fragment.sendRelayStates()
                                Toast.makeText(fragment.context, fragment.context?.getString(R.string.textTurnOnAll), Toast.LENGTH_SHORT).show()

                            } else if (relayIndex == -1) { // Tüm röleleri aç
                                // The all-on case walks all eight relays, looks up each icon by
                                // index, and sends once after the loop rather than once per relay.
                                for (i in 0..7) {
                                    fragment.setRelayState(i, 1, fragment.getRelayImage(i))
                                    r[i] = 1
                                }
                                fragment.sendRelayStates()
                                Toast.makeText(fragment.context, fragment.context?.getString(R.string.textTurnOnAll), Toast.LENGTH_SHORT).show()
                            } else if (relayIndex == -2) { // Tüm röleleri kapat
                                for (i in 0..7) {
                                    fragment.setRelayState(i, 0, fragment.getRelayImage(i))
                                    r[i] = 0
                                }
                                fragment.sendRelayStates()
                                Toast.makeText(fragment.context, fragment.context?.getString(R.string.textTurnOffAll), Toast.LENGTH_SHORT).show()
                            }
                        } else { // Sola kaydırma - dokunulan röleyi kapat
                            // Left swipes switch a single relay off, but the -1 and -2 controls
                            // act the same in both directions: -1 always switches all relays on
                            // and -2 always switches them all off.
                            val r = fragment.relayStates
                            if (relayIndex >= 0 && relayIndex < 8) { // Tekil röle
                                // Sadece dokunulan butonu kapat
                                r[relayIndex] = 0
                                fragment.setRelayState(relayIndex, 0, relayImageView)
                                fragment.sendRelayStates()
                                Toast.makeText(fragment.context, fragment.context?.getString(R.string.textTurnOffAll), Toast.LENGTH_SHORT).show()

                            } else if (relayIndex == -1) { // Tüm röleleri aç
                                for (i in 0..7) {
                                    fragment.setRelayState(i, 1, fragment.getRelayImage(i))
                                    r[i] = 1
                                }
                                fragment.sendRelayStates()
                                Toast.makeText(fragment.context, fragment.context?.getString(R.string.textTurnOnAll), Toast.LENGTH_SHORT).show()
                            } else if (relayIndex == -2) { // Tüm röleleri kapat
                                for (i in 0..7) {
                                    fragment.setRelayState(i, 0, fragment.getRelayImage(i))
                                    r[i] = 0
                                }
                                fragment.sendRelayStates()
                                Toast.makeText(fragment.context, fragment.context?.getString(R.string.textTurnOffAll), Toast.LENGTH_SHORT).show()
                            }
                        }
                        // The UP event is consumed for any horizontal swipe past the threshold,
                        // whatever relayIndex holds.
                        return true // Swipe işlendi, kullanıcı arayüzü güncellendi
                    }
                }
                // This is reached for ACTION_MOVE and other actions, and for an UP or CANCEL that
                // was too short or mostly vertical, such as deltaX=50 with deltaY=80.
                return false // Geçerli swipe olmadı, event'i tüketme
            }
            else -> {
                // The cloud branch runs the same gesture logic as the local one, but
                // swipeThreshold, relayStates, setRelayState, getRelayImage and sendRelayStates
                // come from RelayControlBulutFragment, so the two screens behave alike only while
                // both branches stay in step.
                val action = event.getAction()

                if (action == MotionEvent.ACTION_DOWN) {
                    touchStartX = event.x
                    touchStartY = event.y
                    return true // Dokunmayı tüketiyoruz
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    val touchEndX = event.x
                    val touchEndY = event.y

                    val deltaX = touchEndX - touchStartX
                    val deltaY = touchEndY - touchStartY

                    // After this cast, Kotlin smart-casts the private val fragment, so the
                    // following lines can call the cloud fragment's members on it directly.
                    if (Math.abs(deltaX) > Math.abs(deltaY) && Math.abs(deltaX) > (fragment as RelayControlBulutFragment).swipeThreshold) {

                        // Yatay kaydırma algılandı
                        if (deltaX > 0) { // Sağa kaydırma - dokunulan röleyi aç
                            val r = fragment.relayStates
                            if (relayIndex >= 0 && relayIndex < 8) { // Tekil röle
                                fragment.setRelayState(relayIndex, 1, relayImageView)
                                r[relayIndex] = 1
                                fragment.sendRelayStates()
                                Toast.makeText(fragment.context, fragment.context?.getString(R.string.textTurnOnAll), Toast.LENGTH_SHORT).show()

                            } else if (relayIndex == -1) { // Tüm röleleri aç
                                for (i in 0..7) {
                                    fragment.setRelayState(i, 1, fragment.getRelayImage(i))
                                    r[i] = 1
                                }
                                fragment.sendRelayStates()
                                Toast.makeText(fragment.context, fragment.context?.getString(R.string.textTurnOnAll), Toast.LENGTH_SHORT).show()
                            } else if (relayIndex == -2) { // Tüm röleleri kapat
                                for (i in 0..7) {
                                    fragment.setRelayState(i, 0, fragment.getRelayImage(i))
                                    r[i] = 0
                                }
                                fragment.sendRelayStates()
                                Toast.makeText(fragment.context, fragment.context?.getString(R.string.textTurnOffAll), Toast.LENGTH_SHORT).show()
                            }
                        } else { // Sola kaydırma - dokunulan röleyi kapat
                            val r = fragment.relayStates
                            if (relayIndex >= 0 && relayIndex < 8) { // Tekil röle
                                r[relayIndex] = 0
                                fragment.setRelayState(relayIndex, 0, relayImageView)
                                fragment.sendRelayStates()
                                Toast.makeText(fragment.context, fragment.context?.getString(R.string.textTurnOffAll), Toast.LENGTH_SHORT).show()

                            } else if (relayIndex == -1) { // Tüm röleleri aç
                                for (i in 0..7) {
                                    fragment.setRelayState(i, 1, fragment.getRelayImage(i))
                                    r[i] = 1
                                }
                                fragment.sendRelayStates()
                                Toast.makeText(fragment.context, fragment.context?.getString(R.string.textTurnOnAll), Toast.LENGTH_SHORT).show()
                            } else if (relayIndex == -2) { // Tüm röleleri kapat
                                for (i in 0..7) {
                                    fragment.setRelayState(i, 0, fragment.getRelayImage(i))
                                    r[i] = 0
                                }
                                fragment.sendRelayStates()
                                Toast.makeText(fragment.context, fragment.context?.getString(R.string.textTurnOffAll), Toast.LENGTH_SHORT).show()
                            }
                        }
                        return true // Swipe işlendi, kullanıcı arayüzü güncellendi
                    }
                }
                // A tap, a vertical drag or a short horizontal drag returns false here, just as in
                // the local branch.
                return false // Geçerli swipe olmadı, event'i tüketme
            }
        }
    }
}
