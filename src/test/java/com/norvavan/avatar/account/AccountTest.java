/*
 * Exercises the profile page's account features under Robolectric: login and logout, favourites,
 * downloads, DIY works, phone binding, support contact, purchase, pay callback, policy page and
 * account deletion. Each test opens the profile, clicks a view, then checks toasts, dialogs and
 * started screens. It also queries the server directly through a UserService from RetrofitHelper
 * to see what the app stored there. Helpers fetch the screen started last, lay out a list so its
 * rows exist, and read item ids from adapters. Screens.idle() between steps lets queued work and
 * callbacks run before each assert.
 */
package com.norvavan.avatar.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cherish.nethelper.RetrofitHelper;
import com.google.gson.JsonObject;
import com.norvavan.avatar.R;
import com.norvavan.avatar.Screens;
import com.norvavan.avatar.api.UserService;
import com.norvavan.avatar.bean.UserBean;
import com.norvavan.avatar.constant.GlobalConst;
import com.norvavan.avatar.db.DaoUtils;
import com.norvavan.avatar.greendao.Avatar;
import com.norvavan.avatar.greendao.WallPaperEntity;
import com.norvavan.avatar.ui.MainActivity;
import com.norvavan.avatar.ui.bind.BindActivity;
import com.norvavan.avatar.ui.logout.LogoutReasonFragment;
import com.norvavan.avatar.ui.logout.UserLogoutActivity;
import com.norvavan.avatar.ui.navigation.NavLocalFragment;
import com.norvavan.avatar.ui.navigation.NavProfileFragment;
import com.norvavan.avatar.ui.navigation.ProfileLocalActivity;
import com.norvavan.avatar.ui.purchase.ProtocolActivity;
import com.norvavan.avatar.ui.purchase.PurchaseActivity;
import com.norvavan.avatar.ui.widget.LoginDialog;
import com.norvavan.avatar.ui.widget.PayWayDialog;
import com.norvavan.avatar.user.UserLoginManager;
import com.norvavan.avatar.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Finds the NavProfileFragment among the main screen's fragments and returns its root view;
     * throws AssertionError when absent, so a test fails at the lookup rather than on a null view
     * later.
     */
    private static View profile() {
        MainActivity main = Screens.profile();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof NavProfileFragment) return f.requireView();
        }
        throw new AssertionError("no profile page");
    }

    /**
     * Takes the screen started last and asserts its exact class, so a subclass fails. It then
     * idles 300 ms so the screen's startup work is done before the caller reads views.
     */
    private static Activity next(Class<?> type) {
        Activity activity = Screens.startNext();
        assertEquals(type, activity.getClass());
        Screens.idle(300);
        return activity;
    }

    /** Builds the screen that the app started last and keeps its controller, to recreate it. */
    private static <T extends Activity> ActivityController<T> nextController(Class<T> type) {
        // Reads the next started intent from the application shadow; setup() runs create, start
        // and resume. Keeping the controller lets a test call recreate() on that same instance.
        ActivityController<T> controller = Robolectric.buildActivity(type, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        Screens.idle(300);
        return controller;
    }

    private static NavLocalFragment page(Activity local, int page) {
        // The page number indexes the fragment manager's list. In these tests 0 holds the avatar
        // list and 1 the wallpaper list.
        return (NavLocalFragment) ((FragmentActivity) local).getSupportFragmentManager().getFragments().get(page);
    }

    private static BaseQuickAdapter<?, ?> list(Activity local, int page) {
        NavLocalFragment f = page(local, page);
        // The adapter is cast to BaseQuickAdapter so tests can read getData(), the list backing
        // the rows.
        return (BaseQuickAdapter<?, ?>) ((RecyclerView) f.requireView().findViewById(R.id.recyclerView)).getAdapter();
    }

    private static void longPressDelete(Activity local, int index) {
        // Always uses page 0's list.
        RecyclerView rv = page(local, 0).requireView().findViewById(R.id.recyclerView);
        // A RecyclerView binds view holders only after measure and layout. Without this 1080x1920
        // pass, findViewHolderForAdapterPosition returns null and the next line throws.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        // The long click opens a confirmation dialog; clicking its confirm_tv and idling lets the
        // delete finish.
        assertTrue(rv.findViewHolderForAdapterPosition(index).itemView.performLongClick());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick();
        Screens.idle(300);
    }

    private static List<String> ids(List<?> items) {
        List<String> out = new ArrayList<>();
        // Each item must be an Avatar or a WallPaperEntity, or the cast fails. Ids are kept in
        // list order.
        for (Object o : items) out.add(o instanceof Avatar ? ((Avatar) o).getIdStr() : ((WallPaperEntity) o).getIdStr());
        return out;
    }

    private static UserService service() {
        // Builds a UserService from the shared RetrofitHelper, used to read server data directly.
        return RetrofitHelper.getInstance().createService(UserService.class);
    }

    private static File image(String dir, String name, long modified) throws Exception {
        // Files go under the external cache dir as ANTS/<dir>/<name>, and mkdirs creates missing
        // folders. createNewFile must return true, so the file must not exist yet. The modified
        // time orders lists: a01 at 1_600_000_000_000 and a02 at 1_700_000_000_000 list as a02,
        // a01.
        File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "ANTS/" + dir + "/" + name);
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        file.setLastModified(modified);
        return file;
    }

    // login (agree box, WeChat sign-in stand-in, server login) shows the header; exit_iv logs out
    @Test
    public void loginThenLogout() {
        Screens.server();
        // Sets the device id before login; the openid asserted below, "wx-login-1", contains this
        // value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "login-1");
        View v = profile();
        v.findViewById(R.id.login_tv).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof LoginDialog);
        // This click comes before the agree box is checked, so only the agree-first toast may
        // appear.
        d.findViewById(R.id.wx_iv).performClick();
        assertEquals("请同意相关协议", ShadowToast.getTextOfLatestToast());
        // Also clicked while unchecked; the toast asserted after the box is checked must be the
        // not-installed one.
        d.findViewById(R.id.qq_iv).performClick();
        ((CheckBox) d.findViewById(R.id.agree)).setChecked(true);
        d.findViewById(R.id.qq_iv).performClick();
        assertEquals("未安装QQ", ShadowToast.getTextOfLatestToast());
        d.findViewById(R.id.wx_iv).performClick();
        // Login finishes after the click, so the test waits before checking the dialog and the
        // user.
        Screens.awaitLogin();
        assertFalse(d.isShowing());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        UserBean user = UserLoginManager.getUser();
        assertEquals("wx-login-1", user.getOpenid());
        // Code 0 shows the server knows this uid; the deletion test expects 2 once the user is
        // removed.
        assertEquals(0, service().getProfileCollect(user.getUid()).blockingFirst().getCode());
        assertFalse(UserLoginManager.isVip());
        assertEquals("微信用户", ((TextView) v.findViewById(R.id.nickname_tv)).getText().toString());
        assertEquals(View.VISIBLE, v.findViewById(R.id.exit_iv).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.cl_bind).getVisibility());

        v.findViewById(R.id.exit_iv).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle(100);
        assertFalse(UserLoginManager.isLogin());
        assertEquals(View.VISIBLE, v.findViewById(R.id.login_tv).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.cl_bind).getVisibility());
    }

    // collect_tv uploads the local favourites, then lists the server's; long-press deletes there
    @Test
    public void favouritesUploadListAndDelete() {
        // One local avatar and one local wallpaper are stored before login so collect_tv has
        // something to upload.
        Avatar a = new Avatar();
        a.setIdStr("a03");
        DaoUtils.getAvatarManager().insertObject(a);
        WallPaperEntity w = new WallPaperEntity();
        w.setIdStr("wp02");
        DaoUtils.getWallPaperManager().insertObject(w);
        UserBean user = Screens.login("fav-1");

        profile().findViewById(R.id.collect_tv).performClick();
        Screens.idle(500);
        // After the upload, the local avatar table is empty.
        assertTrue(DaoUtils.getAvatarManager().QueryAll(Avatar.class).isEmpty());
        Activity local = next(ProfileLocalActivity.class);
        assertEquals("我的收藏", ((TextView) local.findViewById(R.id.local_title_tv)).getText().toString());
        BaseQuickAdapter<?, ?> avatars = list(local, 0);
        assertEquals(List.of("a03"), ids(avatars.getData()));

        // Deleting the only avatar row empties the server's avatar list. The wallpaper wp02 stays,
        // so the delete touched only avatars.
        longPressDelete(local, 0);
        assertEquals(0, avatars.getData().size());
        JsonObject server = service().getProfileCollect(user.getUid()).blockingFirst().getData();
        assertEquals(0, server.getAsJsonArray("avatar").size());
        assertEquals("wp02", server.getAsJsonArray("wallpaper").get(0).getAsJsonObject().get("id").getAsString());
    }

    // download_tv lists the downloaded files newest first; sync opens purchase unless VIP, and ends when all is local; long-press deletes
    @Test
    public void downloadsListSyncGateAndDelete() throws Exception {
        // The older file is kept to check that deleting row 1 removes it, since row 1 is second in
        // newest-first order.
        File older = image("Avatars", "profile_750x750_a01.jpg", 1_600_000_000_000L);
        image("Avatars", "profile_750x750_a02.jpg", 1_700_000_000_000L);
        image("HDWallpapers", "profile_hd_wallpaper_wp01.jpg", 1_700_000_000_000L);
        UserBean user = Screens.login("down-1");

        profile().findViewById(R.id.download_tv).performClick();
        Activity local = next(ProfileLocalActivity.class);
        BaseQuickAdapter<?, ?> avatars = list(local, 0);
        assertEquals(List.of("a02", "a01"), ids(avatars.getData()));
        ((ViewPager) local.findViewById(R.id.viewPager)).setCurrentItem(1);
        Screens.idle(300);
        assertEquals(List.of("wp01"), ids(list(local, 1).getData()));

        Switch sync = page(local, 0).requireView().findViewById(R.id.sync_switch);
        // For a non-VIP user, turning sync on starts PurchaseActivity. Turning it off again makes
        // the next setChecked(true) a real change, which fires the listener.
        sync.setChecked(true);
        assertEquals(PurchaseActivity.class.getName(),
                shadowOf(local).getNextStartedActivity().getComponent().getClassName());
        sync.setChecked(false);

        // Marks the user VIP on the server, then logs in again so the app reads the new VIP state.
        Screens.server().setVip(user.getUid(), true);
        Screens.login("down-1");
        assertTrue(UserLoginManager.isVip());
        sync.setChecked(true);
        Screens.idle(500);
        // The latest toast counts the two local avatars uploaded. showedToast checks for the
        // synced toast, which getTextOfLatestToast alone would miss.
        assertEquals("2条数据已上传", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.showedToast("2条数据已同步"));
        assertEquals(2, service().getProfileDownload(user.getUid()).blockingFirst().getData().getAsJsonArray("avatar").size());
        ((Switch) page(local, 1).requireView().findViewById(R.id.sync_switch)).setChecked(true);
        Screens.idle(500);
        assertTrue(ShadowToast.showedToast("1条数据已同步"));

        // Row 1 is a01, the older file. Deleting it removes the file, leaves a02 in the list and
        // drops the server's avatar count from 2 to 1.
        longPressDelete(local, 1);
        assertFalse(older.exists());
        assertEquals(List.of("a02"), ids(avatars.getData()));
        assertEquals(1, service().getProfileDownload(user.getUid()).blockingFirst().getData().getAsJsonArray("avatar").size());
    }

    // diy_tv lists the DIY works (one page) and long-press deletes the file
    @Test
    public void diyWorksListAndDelete() throws Exception {
        File work = image("Diy", "diy_1.jpg", 1_700_000_000_000L);
        profile().findViewById(R.id.diy_tv).performClick();
        Activity local = next(ProfileLocalActivity.class);
        assertEquals("我的头像制作", ((TextView) local.findViewById(R.id.local_title_tv)).getText().toString());
        // The tab layout is hidden because DIY works have a single page.
        assertEquals(View.GONE, local.findViewById(R.id.tabLayout).getVisibility());
        BaseQuickAdapter<?, ?> works = list(local, 0);
        // The id is the file name without its extension: diy_1.jpg lists as diy_1.
        assertEquals(List.of("diy_1"), ids(works.getData()));

        longPressDelete(local, 0);
        assertFalse(work.exists());
        assertEquals(0, works.getData().size());
    }

    // a recreated list screen keeps its own kind after the profile opened another
    @Test
    public void recreatedListKeepsItsKind() {
        // Opens downloads, then clicks diy_tv, so the profile's last request is DIY. The recreated
        // downloads screen must still show the downloads title.
        View v = profile();
        v.findViewById(R.id.download_tv).performClick();
        // Takes the downloads intent before diy_tv starts another; the DIY intent is never read.
        ActivityController<ProfileLocalActivity> downloads = nextController(ProfileLocalActivity.class);
        v.findViewById(R.id.diy_tv).performClick();
        downloads.recreate();
        assertEquals("我的下载", ((TextView) downloads.get().findViewById(R.id.local_title_tv)).getText().toString());
    }

    /** Fills the number and the picture captcha, asks for the SMS code and returns it. */
    private static String smsCode(BindActivity bind, String tel) {
        // The picture captcha must be loaded before it is filled. lastCaptcha and lastSmsCode read
        // the newest values from the server.
        assertNotNull(((ImageView) bind.findViewById(R.id.iv_pic_captcha)).getDrawable());
        ((EditText) bind.findViewById(R.id.et_phone_number)).setText(tel);
        ((EditText) bind.findViewById(R.id.et_pic_captcha)).setText(Screens.server().lastCaptcha());
        bind.findViewById(R.id.tv_get_sms_code).performClick();
        Screens.idle(300);
        assertEquals("获取短信验证码成功", ShadowToast.getTextOfLatestToast());
        return Screens.server().lastSmsCode(tel);
    }

    // bind_tv: a wrong SMS code fails, the right one binds and the profile shows the number's tail; 修改绑定 unbinds it with a new code and opens the bind screen
    @Test
    public void bindWithWrongThenRightCodeThenChange() {
        Screens.login("bind-1");
        View v = profile();
        Screens.idle(300);
        assertEquals("去绑定", ((TextView) v.findViewById(R.id.bind_tv)).getText().toString());
        v.findViewById(R.id.bind_tv).performClick();
        BindActivity bind = (BindActivity) next(BindActivity.class);
        String sms = smsCode(bind, "13800001234");

        ((EditText) bind.findViewById(R.id.et_sms_captcha)).setText("000000".equals(sms) ? "111111" : "000000");
        bind.findViewById(R.id.tv_bind).performClick();
        Screens.idle(300);
        assertEquals("绑定失败", ShadowToast.getTextOfLatestToast());
        // A failed bind keeps the screen open so the right code can be entered.
        assertFalse(bind.isFinishing());
        ((EditText) bind.findViewById(R.id.et_sms_captcha)).setText(sms);
        bind.findViewById(R.id.tv_bind).performClick();
        Screens.idle(300);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertTrue(bind.isFinishing());

        View again = profile();
        Screens.idle(300);
        // Shows the last four digits of 13800001234, which are 1234.
        assertEquals("手机尾号1234的号码已绑定", ((TextView) again.findViewById(R.id.bind_phone_tv)).getText().toString());
        assertEquals("修改绑定", ((TextView) again.findViewById(R.id.bind_tv)).getText().toString());
        again.findViewById(R.id.bind_tv).performClick();
        BindActivity change = (BindActivity) next(BindActivity.class);
        assertEquals("更改绑定手机号", ((TextView) change.findViewById(R.id.tv_title)).getText().toString());
        ((EditText) change.findViewById(R.id.et_sms_captcha)).setText(smsCode(change, "13800001234"));
        change.findViewById(R.id.tv_bind).performClick();
        Screens.idle(300);
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
        assertTrue(change.isFinishing());
        assertEquals("绑定手机号", ((TextView) next(BindActivity.class).findViewById(R.id.tv_title)).getText().toString());
    }

    // feedback_tv copies the support QQ number
    @Test
    public void contactNumberIsCopied() {
        // The copied number is read back from the primary clip of the clipboard service.
        profile().findViewById(R.id.feedback_tv).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("123456789", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("客服QQ123456789已复制", ShadowToast.getTextOfLatestToast());
    }

    // vip_tv: the price list, a pay way, the sign request, and the unpaid end leaves the user non-VIP
    @Test
    public void purchaseEndsUnpaid() {
        Screens.login("buy-1");
        profile().findViewById(R.id.vip_tv).performClick();
        PurchaseActivity act = (PurchaseActivity) next(PurchaseActivity.class);
        RecyclerView meals = act.findViewById(R.id.meal_rv);
        // The price list must hold four entries.
        assertEquals(4, meals.getAdapter().getItemCount());
        // Runs the same flow for each pay way; ShadowToast.reset clears earlier toasts, so the
        // failure toast is from this round.
        for (int way : new int[]{R.id.ali_layout, R.id.wx_layout}) {
            ShadowToast.reset();
            act.findViewById(R.id.pay_tv).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d instanceof PayWayDialog);
            d.findViewById(way).performClick();
            d.findViewById(R.id.pay_btn).performClick();
            Screens.idle(500);
            assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        }
        // After both unpaid attempts, the user is still not VIP and pay_tv stays visible.
        assertFalse(UserLoginManager.isVip());
        assertEquals(View.VISIBLE, act.findViewById(R.id.pay_tv).getVisibility());
    }

    // WeChat's pay callback starts and re-checks the VIP state on the server
    @Test
    public void wxPayEntryStartsAndRechecksVip() {
        UserBean user = Screens.login("wx-1");
        // Launched with an empty Intent. VIP is set on the server before onResp so the recheck
        // finds it.
        WXPayEntryActivity entry = Screens.launch(WXPayEntryActivity.class, new Intent());
        Screens.server().setVip(user.getUid(), true);
        // A default PayResp is enough; the test checks only that the screen finishes and the VIP
        // state is re-read.
        entry.onResp(new PayResp());
        Screens.idle(300);
        assertTrue(entry.isFinishing());
        assertTrue(UserLoginManager.isVip());
    }

    // privacy_tv opens ProtocolActivity on the policy URL
    @Test
    public void policyPageOpens() {
        profile().findViewById(R.id.privacy_tv).performClick();
        ProtocolActivity page = (ProtocolActivity) next(ProtocolActivity.class);
        assertEquals(GlobalConst.PRIVACY_POLICY, page.getIntent().getStringExtra("key_policy"));
        // The policy URL must point at the local server on Screens.PORT, and the WebView must have
        // loaded that exact URL.
        assertTrue(GlobalConst.PRIVACY_POLICY.startsWith("http://127.0.0.1:" + Screens.PORT + "/"));
        assertEquals(GlobalConst.PRIVACY_POLICY, shadowOf((WebView) page.findViewById(R.id.protocol_web)).getLastLoadedUrl());
    }

    // logout_tv: masked account, a reason (kept when the screen is recreated), then the server removes the user and the app logs out
    @Test
    public void accountDeletionRemovesTheUser() {
        UserBean user = Screens.login("leaver-1");
        profile().findViewById(R.id.logout_tv).performClick();
        ActivityController<UserLogoutActivity> controller = nextController(UserLogoutActivity.class);
        UserLogoutActivity act = controller.get();
        // The account text keeps its first two and last four characters, with four stars between.
        assertEquals("将wx****er-1账号注销", ((TextView) act.findViewById(R.id.tv_account)).getText().toString());
        act.findViewById(R.id.tv_next).performClick();
        Screens.idle(100);
        // Recreates after moving to the reason step, to check that the step survives. The last
        // fragment in the manager must then be LogoutReasonFragment.
        act = controller.recreate().get();
        Screens.idle(100);
        List<Fragment> steps = act.getSupportFragmentManager().getFragments();
        assertTrue(steps.get(steps.size() - 1) instanceof LogoutReasonFragment);
        // Clicking without a reason gives the choose-a-reason toast and does not log out.
        act.findViewById(R.id.tv_logout).performClick();
        assertEquals("请勾选或者输入注销原因", ShadowToast.getTextOfLatestToast());
        ((CheckBox) ((LinearLayout) act.findViewById(R.id.ll_reasons)).getChildAt(0)).setChecked(true);
        act.findViewById(R.id.tv_logout).performClick();
        Screens.idle(500);
        assertFalse(UserLoginManager.isLogin());
        assertTrue(act.isFinishing());
        // Code 2 for this uid shows the server removed the user; code 0 means a known user.
        assertEquals(2, service().getProfileCollect(user.getUid()).blockingFirst().getCode());
    }
}
