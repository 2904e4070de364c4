package app.ads

import android.app.AlertDialog
import android.app.ProgressDialog
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.AppConfig
import app.core.UpdateChecker
import app.dialog.AppAlertDialog
import app.dialog.OverlayPermissionFragment
import app.network.AccessibilityHelper
import app.network.buildAppList
import dc.xyn.auto.R
import dc.xyn.auto.ad.AdLocatorFloatView
import dc.xyn.auto.main.AutoDroidService

/**
 * A fragment representing a list of Items.
 */
class AdListFragment : OverlayPermissionFragment(), View.OnClickListener {
    /**
     * Shared by all instances, so a flag set while the fragment is away is seen on the next
     * resume.
     */
    companion object {
        var needsRefresh = false
    }

    private lateinit var viewModel: AdLocatorViewModel
    private lateinit var adListAdapter: AdListAdapter
    private lateinit var adListView: RecyclerView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(AdLocatorViewModel::class.java)
        viewModel.setTarget(this)
        // The adapter wraps AdManager.adList directly, so changes to that list show after the
        // adapter is notified.
        adListAdapter = AdListAdapter(AdManager.adList).apply {
            callback = ItemCallback(this@AdListFragment)
        }
        // Drops any ad record for this app's own package so it never appears in its own list.
        AdManager.removeAdByPackage("dc.xyn.auto")
        UpdateChecker.INSTANCE.checkAdSkipCloud()
    }

    fun showRecordDialog(index: Int) {
        // The index must be valid for AdManager.adList at call time, or this throws.
        val label = AdManager.adList[index]["label"]
        AppAlertDialog(context!!)
                .setIcon(R.drawable.app_icon)
                .create().apply {
                    setTitle(label)
                    setMessage("如果自动跳过广告无效，可以使用广告页标记器，或者删除广告记录后再重新添加")
                    // Deleting is the only action offered, on the neutral button, and the listener
                    // gets the label and index of the row.
                    setButton(AlertDialog.BUTTON_NEUTRAL, "删除记录", DeleteDialogClickListener(this, this@AdListFragment, label, index))
                    show()
                }
    }

    override fun onResume() {
        super.onResume()
        // Refreshes once and clears the flag, so later resumes skip the redraw until it is set
        // again.
        if (needsRefresh) {
            adListAdapter.notifyDataSetChanged()
            needsRefresh = false
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_ad_list, container, false)
        view.findViewById<Button>(R.id.btn_service).apply {
            setOnClickListener(this@AdListFragment)
            // The service button's enabled state follows the service state while this view's
            // lifecycle is active.
            AutoDroidService.serviceState.observe(viewLifecycleOwner, ButtonEnabledObserver(this))
        }
        view.findViewById<Button>(R.id.btn_locator).apply {
            setOnClickListener(this@AdListFragment)
            setOnLongClickListener(MarkerHelpLongClickListener(this@AdListFragment))
            // The locator button text is bound to the view model status rather than set here.
            viewModel.statusText.observe(viewLifecycleOwner, ButtonTextObserver(this))
        }
        view.findViewById<View>(R.id.btn_reset).setOnClickListener(this)
        adListView = view.findViewById(R.id.ad_list)
        adListView.adapter = adListAdapter
        adListView.layoutManager = LinearLayoutManager(context)
        return view
    }

    override fun onOverlayPermissionResult(success: Boolean) {
        if (success) {
            // After permission is granted the tip dialog is shown, and it still offers the option
            // to stop showing tips.
            showMarkerTipDialog(false)
        } else {
            AppConfig.INSTANCE.toastById(R.string.tips_alert_window_permission_deny)
        }
    }

    /**
     * When force is true the title and the stop-tips button are left out.
     */
    fun showMarkerTipDialog(force: Boolean) {
        AppAlertDialog(context!!).apply {
            setIcon(R.drawable.app_icon)
            if (!force) {
                setTitle(R.string.title_marker)
            }
            setMessage("在广告页面双击标记器，即可记录广告页并添加自动跳过操作，可标记应用内特定广告页")
            setPositiveButton(R.string.ok, ConfirmClickListener(this@AdListFragment, force))
            if (!force) {
                setNegativeButton("不再提示", NotTipsClickListener(this@AdListFragment, force))
            }
            show()
        }
    }
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_locator -> {
                // If no locator view exists it counts as off, so a tap tries to enable it.
                val isOn = AdLocatorFloatView.currentView()?.isOn() ?: false
                if (isOn) {
                    viewModel.disableLocator()
                } else {
                    // The overlay permission is checked first, because the locator needs to draw
                    // over other apps.
                    if (!Settings.canDrawOverlays(context)) {
                        showOverlayPermissionDialog("开启广告页标记器")
                    } else if (AppConfig.sharedPrefs.getBoolean("Locator_ad_not_tips", false)) {
                        viewModel.enableLocator()
                    } else {
                        showMarkerTipDialog(false)
                    }
                }
            }
            R.id.btn_service -> {
                context?.also {
                    AccessibilityHelper.showAccessibilityDialog(it)
                }
            }
            R.id.btn_reset -> {
                ProgressDialog(context, if (AppConfig.isDarkMode) R.style.AppDialogDark else R.style.AppDialogLight).apply {
                    setTitle("正在读取应用列表...")
                    show()
                    // Building the package list runs off the main thread, and the result goes back
                    // to the main handler before any UI is touched.
                    AppConfig.INSTANCE.runSafely(true) {
                        val (showList, checked, allApps) = buildAppList(AdManager.adList)
                        AppConfig.mainHandler.post(ShowPackageChoiceRunnable(this@AdListFragment, this@apply, showList, checked, allApps))
                    }
                }

            }
        }
    }

}
