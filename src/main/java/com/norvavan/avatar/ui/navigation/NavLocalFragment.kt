/*
 * Shows a three-column grid of locally held avatars or wallpapers, taken from favorites, downloads
 * or DIY works, and lets the user open, delete or cloud-sync them. The arguments set requestType
 * and categoryType. bindView builds only the adapter that matches requestType. load() picks a
 * presenter request by categoryType, and the presenter answers through the ViewLocal callbacks,
 * which replace the adapter's data and end the pull-to-refresh. On the downloads source, a
 * logged-in user gets a sync switch. For a VIP user it starts a web sync with a progress dialog;
 * any other user is sent to the purchase screen.
 */
package com.norvavan.avatar.ui.navigation

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvavan.avatar.R
import com.norvavan.avatar.greendao.Avatar
import com.norvavan.avatar.greendao.WallPaperEntity
import com.norvavan.avatar.ui.adapter.SimpleImageAdapter
import com.norvavan.avatar.ui.adapter.WallpaperAdapter
import com.norvavan.avatar.ui.avatar.AvatarDetailsActivity
import com.norvavan.avatar.ui.purchase.PurchaseActivity
import com.norvavan.avatar.ui.wallpaper.WallpaperDetailsActivity
import com.norvavan.avatar.user.UserLoginManager
import com.cherish.basekit.mvp.factory.CreatePresenter
import com.cherish.basekit.mvp.view.MvpLazyFragment
import com.cherish.basekit.router.Router
import com.cherish.basekit.utils.LogUtils
import com.cherish.basekit.utils.ProgressDialogUtil
import com.cherish.basekit.utils.ToastUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout

@CreatePresenter(PresenterLocal::class)
class NavLocalFragment : MvpLazyFragment<ViewLocal, PresenterLocal>(), ViewLocal {

    /**
     * Content kind: 0 builds the avatar grid and 1 builds the wallpaper grid. Any other value sets
     * up no adapter. It defaults to 0 when the argument is missing.
     */
    private var requestType: Int = 0

    /**
     * Source: 0 is favorites, 1 is downloads and 2 is DIY works. It selects the load request, the
     * empty-view text and which delete call a long-press makes.
     */
    private var categoryType: Int = 0

    /**
     * Assigned in bindView only when requestType is 0, so it is used only on avatar paths.
     */
    private lateinit var avatarAdapter: SimpleImageAdapter

    /**
     * Assigned in bindView only when requestType is 1, so it is used only on wallpaper paths.
     */
    private lateinit var wallpaperAdapter: WallpaperAdapter

    private lateinit var recyclerView: RecyclerView

    private lateinit var refreshLayout: SmartRefreshLayout

    /**
     * A missing bundle or key leaves both types at 0, which means avatar favorites.
     */
    override fun handleArguments(arguments: Bundle?) {
        super.handleArguments(arguments)
        arguments?.let {
            requestType = it.getInt("request_type", 0)
            categoryType = it.getInt("category_type", 0)
        }
    }

    /**
     * Called repeatedly while a sync runs to update the same progress dialog; the sync success and
     * failure callbacks dismiss it.
     */
    override fun onSyncProgress(progress: Int) {
        ProgressDialogUtil.showProgress(mActivity, "数据同步中，已完成${progress}%")
    }

    override fun bindView() {
        recyclerView = findViewById(R.id.recyclerView)
        refreshLayout = findViewById(R.id.refreshLayout)
        when (requestType) {
            0 -> {
                recyclerView.layoutManager = GridLayoutManager(mActivity, 3)
                val adapter = SimpleImageAdapter(activity!!, ArrayList())
                adapter.bindToRecyclerView(recyclerView)
                // The details screen gets a copy of the whole current list plus the tapped
                // position, so it can page through every item; 233 is the request code.
                adapter.setOnItemClickListener { _, _, position ->
                    val list = ArrayList<Avatar>()
                    list.addAll(adapter.data)
                    val builder = Router.newIntent(mActivity).requestCode(233)
                        .putSerializable("avatar_list", list)
                        .putInt("avatar_pos", position)
                    // Only DIY works (category 2) pass the flag that hides the favorite menu item.
                    if (categoryType == 2) {
                        //hide fav menu item
                        builder.putBoolean("hide_fav", true)
                    }
                    builder.to(AvatarDetailsActivity::class.java).launch()
                }
                // The empty view is placed inside refreshLayout, and tapping its text triggers
                // reloadData. Category 2 has no wallpaper text because DIY applies to avatars
                // only.
                adapter.setEmptyView(R.layout.view_empty, refreshLayout)
                adapter.emptyView?.apply {
                    findViewById<TextView>(R.id.tv_empty)?.apply {
                        when (categoryType) {
                            0 -> text = "您还没有收藏的头像~"
                            1 -> text = "您还没有下载的头像"
                            2 -> text = "您还没有DIY作品"
                        }
                        setOnClickListener {
                            reloadData()
                        }
                    }
                }
                // Confirming removes the item from the list at once and then asks the presenter to
                // delete it. Category 0 deletes the favorite by id; categories 1 and 2 both go to
                // the download delete with the thumbnail and id. The trailing 0 marks an avatar.
                adapter.setOnItemLongClickListener { quickAdapter, _, index ->
                    // 长按弹出删除确认框
                    val view = View.inflate(mActivity, R.layout.layout_dialog_delete, null)
                    val dialog = AlertDialog.Builder(mActivity).setView(view).create()
                    view.findViewById<TextView>(R.id.confirm_tv).setOnClickListener {
                        dialog.dismiss()
                        val data: Avatar = quickAdapter.data[index] as Avatar
                        quickAdapter.data.removeAt(index)
                        quickAdapter.notifyDataSetChanged()
                        if (categoryType == 0) {
                            mvpPresenter.deleteProfileCollect(data.idStr, 0)
                        } else {
                            mvpPresenter.deleteProfileDownload(data.thumb, data.idStr, 0)
                        }
                    }
                    view.findViewById<TextView>(R.id.cancel_tv).setOnClickListener {
                        dialog.dismiss()
                    }
                    //显示
                    dialog.show()
                    // Returning true consumes the long-press, so no item click fires after it.
                    true
                }
                avatarAdapter = adapter
                // Pull-to-refresh reruns the same load as the first display; the result callbacks
                // stop the spinner.
                refreshLayout.setOnRefreshListener {
                    load()
                }
            }
            1 -> {
                recyclerView.layoutManager = GridLayoutManager(mActivity, 3)
                // This local shadows the field of the same name and is copied into it further
                // down, once all listeners are set.
                val wallpaperAdapter = WallpaperAdapter(activity!!, ArrayList())
                wallpaperAdapter.bindToRecyclerView(recyclerView)
                wallpaperAdapter.setOnItemClickListener { _, _, position ->
                    val list = ArrayList<WallPaperEntity>()
                    list.addAll(wallpaperAdapter.data)
                    Router.newIntent(mActivity).requestCode(233)
                        .putSerializable("wallpaper_list", list)
                        .to(WallpaperDetailsActivity::class.java)
                        .putInt("wallpaper_pos", position)
                        .launch()
                }
                wallpaperAdapter.setEmptyView(R.layout.view_empty, refreshLayout)
                wallpaperAdapter.emptyView?.apply {
                    findViewById<TextView>(R.id.tv_empty)?.apply {
                        when (categoryType) {
                            0 -> text = "您还没有收藏的壁纸~"
                            1 -> text = "您还没有下载的壁纸"
                        }
                        setOnClickListener {
                            reloadData()
                        }
                    }
                }
                // Follows the avatar long-press, except that the trailing 1 marks a wallpaper and
                // the download delete receives the full image path instead of a thumbnail. Here
                // the dialog is shown before its buttons get listeners.
                wallpaperAdapter.setOnItemLongClickListener { adapter, _, index ->
                    // 长按弹出删除确认框
                    val view = View.inflate(mActivity, R.layout.layout_dialog_delete, null)
                    val dialog = AlertDialog.Builder(mActivity).setView(view).create()
                    //显示
                    dialog.show()
                    view.findViewById<TextView>(R.id.confirm_tv).setOnClickListener {
                        dialog.dismiss()
                        val data: WallPaperEntity = adapter.data[index] as WallPaperEntity
                        adapter.data.removeAt(index)
                        adapter.notifyDataSetChanged()
                        if (categoryType == 0) {
                            mvpPresenter.deleteProfileCollect(data.idStr, 1)
                        } else {
                            mvpPresenter.deleteProfileDownload(data.img, data.idStr, 1)
                        }
                    }
                    view.findViewById<TextView>(R.id.cancel_tv).setOnClickListener {
                        dialog.dismiss()
                    }
                    true
                }
                this.wallpaperAdapter = wallpaperAdapter
                refreshLayout.setOnRefreshListener {
                    load()
                }
            }
        }
    }

    /**
     * First load of the lazy fragment, after which only refreshes and empty-view taps reload.
     */
    override fun loadData() {
        load()
        LogUtils.d("loadData----->" + javaClass.simpleName)
    }

    fun load() {
        when (categoryType) {
            // When logged out, no request is made, so the list keeps its content.
            0 -> {
                // Favorites are only fetched for a logged-in user. When logged out, no request is
                // made, the list keeps its current content and a pull-to-refresh ends.
                if (UserLoginManager.isLogin()) {
                    mvpPresenter.getCollectedProfile(requestType)
                } else refreshLayout.finishRefresh()
            }
            1 -> {
                // Downloads are read from local storage through the activity; requestType picks
                // avatars or wallpapers.
                when (requestType) {
                    0 -> mvpPresenter.getDownloadedLocalAvatar(mActivity)
                    1 -> mvpPresenter.getDownloadedLocalWallpaper(mActivity)
                }
                // The sync row appears only for a logged-in user, and only on the downloads
                // source.
                if (UserLoginManager.isLogin()) {
                    loadSyncView()
                }
            }
            2 -> {
                mvpPresenter.getAllProfileDiy(mActivity)
            }
        }
    }

    /**
     * Shows the sync row and installs a new switch listener on each call, replacing the old one. A
     * VIP user who switches it on sends the adapter's current list to the presenter for a web
     * sync. Switching it off does nothing. Any toggle by a non-VIP or logged-out user opens the
     * purchase screen instead.
     */
    fun loadSyncView() {
        // requireView throws if the fragment has no view yet, so load() must run only after the
        // layout is created.
        val sync_rl: RelativeLayout = requireView().findViewById(R.id.sync_rl)
        val sync_switch: Switch = requireView().findViewById(R.id.sync_switch)
        sync_rl.visibility = View.VISIBLE
        sync_switch.setOnCheckedChangeListener { _, isChecked ->
            if (UserLoginManager.isLogin() && UserLoginManager.getUser().isVip) {
                sync_switch.offsetLeftAndRight(0)
                if (isChecked) {
                    if (requestType == 0) {
                        context?.let { mvpPresenter.getWebDownloadAvatar(it, avatarAdapter.data) }
                    } else {
                        context?.let {
                            mvpPresenter.getWebDownloadWallpaper(
                                it, wallpaperAdapter.data
                            )
                        }
                    }
                }
            } else {
                PurchaseActivity.launch(mActivity)
            }
        }
    }

    fun refresh() {
        load()
    }


    /**
     * Replaces the whole avatar list and stops any running refresh spinner; an empty result shows
     * the empty view.
     */
    override fun onProfileAvatarListResult(result: List<Avatar>) {
        avatarAdapter.replaceData(result)
        avatarAdapter.notifyDataSetChanged()
        refreshLayout.finishRefresh()
    }

    override fun onProfileWallpaperListResult(result: List<WallPaperEntity>) {
        wallpaperAdapter.replaceData(result)
        wallpaperAdapter.notifyDataSetChanged()
        refreshLayout.finishRefresh()
    }

    /**
     * Dismisses the progress dialog that onSyncProgress opened. It then shows the merged list and
     * reports how many entries changed, for example "3" when three items were synced.
     */
    override fun onAvatarListSyncedSuccess(result: List<Avatar>, changeSize: Int) {
        ProgressDialogUtil.dismiss()
        avatarAdapter.replaceData(result)
        ToastUtils.showShort("${changeSize}条数据已同步")
    }

    override fun onAvatarListSyncFailed() {
        ProgressDialogUtil.dismiss()
        ToastUtils.showShort("数据同步失败")
    }

    /**
     * Same as the avatar case but for the wallpaper list.
     */
    override fun onWallpaperListSyncSuccess(result: List<WallPaperEntity>, changeSize: Int) {
        ProgressDialogUtil.dismiss()
        wallpaperAdapter.replaceData(result)
        ToastUtils.showShort("${changeSize}条数据已同步")
    }

    override fun onWallpaperListSyncFailed() {
        ProgressDialogUtil.dismiss()
        ToastUtils.showShort("数据同步失败")
    }

    /**
     * Reached from a tap on the empty view; it reruns load with the same category rules.
     */
    override fun reloadData() {
        load()
        LogUtils.d("reloadData--->" + javaClass.simpleName)
    }

    /**
     * The layout must contain the recyclerView, refreshLayout, sync_rl and sync_switch ids that
     * the code above looks up.
     */
    override fun setLayoutResId() = R.layout.layout_refresh_list


}
