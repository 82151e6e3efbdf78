package app.action

import android.app.Activity
import android.os.Build
import android.os.Trace
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.fragment.app.N_2
import com.example.remotta_rxx.R
import com.example.remotta_rxx.ui.bulut.BulutFragment
import com.example.remotta_rxx.ui.outputnames.OutputNamesFragment
import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.navigation.NavigationView
import com.google.android.material.sidesheet.SideSheetBehavior
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.timepicker.e_2
import component.DeferredAction
import component.DeferredUpdater
import emojifont.FontRequestLoader
import endicon.ClearTextDelegate
import endicon.DropdownDelegate
import loader.LoaderCallback
import metadata.MetadataRepo
import navigation.NavigationItem
import navigation.NavigationListener
import recreation.RecreateReflection
import recreation.RecreateWatcher
import selection.SelectionEvent
import services.ServiceNames
import services.SystemServices
import sheet.SettleTracker
import tasks.MainThreadTask
import typeface.TypefaceFactory
import util.TraceSections

/**
 * kind picks the action and fixes the type target is cast to, so a target of another type throws
 * ClassCastException.
 */
class UiTaskRunnable(val kind: Int, val target: Any) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val fragment = target as OutputNamesFragment
                fragment.txtSaveMessage.visibility = View.GONE
            }
            1 -> {
                if ((target as Activity).isFinishing) return
                
                val sdkInt = Build.VERSION.SDK_INT
                // From API 28 a plain recreate is used and no reflection is tried.
                if (sdkInt >= 28) {
                    target.recreate()
                    return
                }

                // On API 26 and 27 the reflected relaunch method replaces recreate. If it was not
                // found, recreate is used instead.
                val legacyRelaunch = sdkInt == 26 || sdkInt == 27
                val relaunchMethod = RecreateReflection.relaunchMethod
                if (legacyRelaunch && relaunchMethod == null) {
                    target.recreate()
                    return
                }

                // At least one reflected stop method must exist, or the reflective path is
                // skipped.
                if (RecreateReflection.altStopMethod == null && RecreateReflection.stopMethod == null) {
                    target.recreate()
                    return
                }

                try {
                    val token = RecreateReflection.tokenField.get(target)
                    // The thread field is read only once a token exists.
                    val activityThread = if (token != null) RecreateReflection.mainThreadField.get(target) else null
                    if (token != null && activityThread != null) {
                        val application = target.application
                        val callbacks = RecreateWatcher(target)
                        // The watcher is registered before the relaunch so it is in place when the
                        // activity restarts. Task 2 with the token runs later on the main handler.
                        application.registerActivityLifecycleCallbacks(callbacks)
                        RecreateReflection.mainHandler.post(MainThreadTask(callbacks, 2, token))
                        try {
                            if (legacyRelaunch) {
                                relaunchMethod?.invoke(activityThread, token, null, null, 0, false, null, null, false, false)
                            } else {
                                target.recreate()
                            }
                        } finally {
                            // Task 3 is queued even if the relaunch throws, so the application and
                            // watcher always get their follow-up step.
                            RecreateReflection.mainHandler.post(MainThreadTask(application, 3, callbacks))
                        }
                        return
                    }
                } catch (ignored: Throwable) {
                    // Reflection failed; fall back to a plain recreate below
                }
                // Reached when the token or thread is null or any reflection call threw.
                target.recreate()
            }
            2 -> (target as CarouselLayoutManager).l0()
            3 -> {
                val view = target as View
                val context = view.context
                val sdkInt = Build.VERSION.SDK_INT
                // Below API 23 the service name comes from the class-to-name map.
                val imm = if (sdkInt >= 23) {
                    SystemServices.lookupService(context)
                } else {
                    val serviceName = if (sdkInt >= 23) {
                        SystemServices.lookupServiceName(context)
                    } else {
                        ServiceNames.byClass[InputMethodManager::class.java] as String?
                    }
                    if (serviceName != null) context.getSystemService(serviceName) else null
                }
                (imm as InputMethodManager).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
            }
            4 -> {
                val event = target as SelectionEvent
                (event.listener as NavigationListener?)?.dispatch(event.item as NavigationItem, event.view as NavigationView, true)
            }
            5 -> {
                val loader = target as FontRequestLoader
                synchronized(loader.lock) {
                    // Nothing is fetched once the callback has been cleared.
                    if (loader.callback == null) return
                }
                try {
                    val fontInfo = loader.fetchFont()
                    val resultCode = fontInfo.status
                    if (resultCode == 2) {
                        synchronized(loader.lock) {}
                    }
                    // Any status other than 0 is thrown here and reaches the callback through
                    // onFailed.
                    if (resultCode != 0) throw RuntimeException("fetchFonts result is not OK. ($resultCode)")
                    val metadataRepo = try {
                        // This outer section is closed by the outer finally, after the metadata is
                        // built or the build fails.
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                        TraceSections.begin("TypefaceCompat.createFromFontInfo")
                        val typeface = try {
                            TypefaceFactory.impl.q(loader.context, arrayOf(fontInfo), 0)
                        } finally {
                            Trace.endSection()
                        }
                        val fontBuffer = LoaderCallback.mapFontFile(loader.context, fontInfo.uri)
                        // A missing buffer or typeface makes the load fail through onFailed.
                        if (fontBuffer == null || typeface == null) throw RuntimeException("Unable to open file.")
                        Trace.beginSection("EmojiCompat.MetadataRepo.create")
                        try {
                            MetadataRepo(typeface, LoaderCallback.readMetadata(fontBuffer))
                        } finally {
                            Trace.endSection()
                        }
                    } finally {
                        Trace.endSection()
                    }
                    // The callback is read under the same lock as the check at the start.
                    synchronized(loader.lock) {
                        loader.callback?.onLoaded(metadataRepo)
                    }
                    // cleanUp runs on both the success and the failure path.
                    loader.cleanUp()
                } catch (error: Throwable) {
                    synchronized(loader.lock) {
                        loader.callback?.onFailed(error)
                    }
                    loader.cleanUp()
                }
            }
            6 -> (target as N_2).invalidateOptionsMenu()
            7 -> {
                val deferredAction = target as DeferredAction
                deferredAction.action?.run()
                // The action is dropped after running, so a second post of this task does nothing.
                deferredAction.action = null
            }
            8 -> DeferredUpdater.update(target as DeferredUpdater)
            9 -> (target as e_2).m()
            10 -> {
                val tracker = target as SettleTracker
                tracker.pending = false
                val sideSheetBehavior = tracker.behavior as SideSheetBehavior<*>
                val dragHelper = sideSheetBehavior.j
                // Settling continues while the drag helper still moves. Otherwise, when state is
                // 2, the target state is applied directly.
                if (dragHelper != null && dragHelper.continueSettling()) {
                    tracker.settle(tracker.targetState)
                } else if (sideSheetBehavior.i == 2) {
                    sideSheetBehavior.x(tracker.targetState)
                }
            }
            11 -> (target as ClearTextDelegate).setIconVisible(true)
            12 -> {
                val delegate = target as DropdownDelegate
                val isPopupShowing = delegate.autoCompleteView.isPopupShowing
                delegate.applyPopupState(isPopupShowing)
                delegate.popupShowing = isPopupShowing
            }
            13 -> (target as TextInputLayout).e.requestLayout()
            else -> {
                // Every kind outside 0 to 13 is treated as a BulutFragment and only shows a toast.
                val fragment = target as BulutFragment
                Toast.makeText(
                    fragment.requireContext(),
                    R.string.pro_features_soon,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
}
