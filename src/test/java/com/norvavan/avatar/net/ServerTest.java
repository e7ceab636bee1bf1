/*
 * Checks the server's answers through the app's own service interfaces, with each call made
 * synchronous by blockingFirst. service makes sure the server runs through Screens.server before
 * building a service; query turns alternating keys and values into the map the services take;
 * avatars, ids and login reduce answers to lists of ids or a uid. The tests on accounts log in
 * with a random openId, so each run and test gets a new user. The phone-binding test reads the
 * last captcha and SMS code from the server object to build both right and wrong answers.
 */
package com.norvavan.avatar.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cherish.nethelper.RetrofitHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norvavan.avatar.Screens;
import com.norvavan.avatar.api.CommonService;
import com.norvavan.avatar.api.IApiService;
import com.norvavan.avatar.api.PurchaseService;
import com.norvavan.avatar.api.UserService;
import com.norvavan.avatar.bean.BaseResult;
import com.norvavan.avatar.bean.BindStatus;
import com.norvavan.avatar.bean.Category;
import com.norvavan.avatar.bean.PictureCaptcha;
import com.norvavan.avatar.bean.PriceBean;
import com.norvavan.avatar.bean.VipBean;
import com.norvavan.avatar.bean.WallpaperCategory;
import com.norvavan.avatar.bean.WxSignRespBean;
import com.norvavan.avatar.entity.Recommend;
import com.norvavan.avatar.greendao.Avatar;
import com.norvavan.avatar.greendao.WallPaperEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ServerTest {

    private static <T> T service(Class<T> type) {
        Screens.server();
        return RetrofitHelper.getInstance().createService(type);
    }

    /**
     * pairs alternate key and value, e.g. query("limit", "5", "skip", "5") gives {limit=5,
     * skip=5}; an odd count throws at pairs[i + 1], and a repeated key keeps its last value.
     */
    private static Map<String, String> query(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static List<Avatar> avatars(String... pairs) {
        // With no pairs the server's default paging and order apply.
        return service(CommonService.class).getHotList(query(pairs)).blockingFirst().getData().getAvatar();
    }

    private static List<String> ids(List<?> items) {
        List<String> out = new ArrayList<>();
        for (Object item : items) {
            // Anything that is not an Avatar is cast to WallPaperEntity, so a list of any other
            // type throws ClassCastException.
            out.add(item instanceof Avatar ? ((Avatar) item).getIdStr() : ((WallPaperEntity) item).getIdStr());
        }
        return out;
    }

    private static List<String> ids(JsonElement array) {
        List<String> out = new ArrayList<>();
        for (JsonElement item : array.getAsJsonArray()) {
            // Each element must be a JSON object with an "id".
            out.add(item.getAsJsonObject().get("id").getAsString());
        }
        return out;
    }

    private static String login(String openId) {
        VipBean vip = service(UserService.class).login(openId).blockingFirst().getData();
        // Also used after signing, where it shows that signing did not make the user VIP.
        assertFalse(vip.isVip());
        return vip.getUid();
    }

    // default group: categories, recommend groups and a category's avatars, as the category and recommend screens ask
    @Test
    public void defaultGroupAnswersCategoriesRecommendsAndACategorysAvatars() {
        // Index 1 needs at least two categories on the server.
        Category category = service(CommonService.class).getCategory().blockingFirst().getData().getCategory().get(1);
        List<Avatar> inCategory = service(IApiService.class)
                .getHotList(query("cid", category.getId(), "limit", "100", "skip", "0")).blockingFirst().getData().getAvatar();
        assertFalse(inCategory.isEmpty());
        // A category's avatars are fewer than the whole list, so the cid filter really narrows it,
        // provided the whole list fits in 100.
        assertTrue(inCategory.size() < avatars("limit", "100").size());
        for (Avatar avatar : inCategory) {
            assertEquals(category.getName(), avatar.getDesc());
            assertNotNull(avatar.getThumb());
        }

        List<Recommend> recommends = service(IApiService.class).getRecommend(query("limit", "2", "skip", "0"))
                .blockingFirst().getData().getRecommend();
        assertEquals(2, recommends.size());
        assertFalse(recommends.get(0).getItems().isEmpty());
    }

    // the lists' paging (limit/skip) and order (new, hot, mixin)
    @Test
    public void avatarListsPageAndOrderAsAsked() {
        List<Avatar> byNew = avatars("order", "new", "limit", "100");
        List<Avatar> byHot = avatars("order", "hot", "limit", "100");
        // byHot is read at the same index, so the two lists are taken to be the same length; both
        // must be in descending order, by time and by views.
        for (int i = 1; i < byNew.size(); i++) {
            assertTrue(byNew.get(i - 1).getTime() >= byNew.get(i).getTime());
            assertTrue(byHot.get(i - 1).getView() >= byHot.get(i).getView());
        }
        // Paging check: skip 5 with limit 5 must give items 5 to 9 of the full newest-first list.
        assertEquals(ids(byNew).subList(5, 10), ids(avatars("order", "new", "limit", "5", "skip", "5")));
        // Skipping exactly the total count leaves nothing.
        assertTrue(avatars("limit", "5", "skip", String.valueOf(byNew.size())).isEmpty());

        List<String> mixin = ids(avatars("order", "mixin", "limit", "100"));
        // The newest and the hottest avatar must differ, or the check below could not tell the
        // mixed order from either one.
        assertNotEquals(byNew.get(0).getIdStr(), byHot.get(0).getIdStr());
        // The mixed order starts with the newest and then the hottest; same set and size mean it
        // is a reordering of the new list.
        assertEquals(List.of(byNew.get(0).getIdStr(), byHot.get(0).getIdStr()), mixin.subList(0, 2));
        assertEquals(new HashSet<>(ids(byNew)), new HashSet<>(mixin));
        assertEquals(byNew.size(), mixin.size());
    }

    // wallpaper group: categories, a category's wallpapers, all wallpapers and the hot keywords
    @Test
    public void wallpaperGroupAnswersCategoriesWallpapersAndHotKeywords() {
        CommonService common = service(CommonService.class);
        List<WallpaperCategory> categories = common.getWallpaperCategory().blockingFirst().getData().getCategory();
        int total = 0;
        for (WallpaperCategory category : categories) {
            // The sum of the categories' counts must equal the full list below, so each wallpaper
            // lies in exactly one category and the total fits in the limit of 100.
            total += category.getNimgs();
        }
        WallpaperCategory category = categories.get(2);
        List<WallPaperEntity> inCategory = common.getWallpapers(category.getId(), query("limit", "100"))
                .blockingFirst().getData().getVertical();
        // Equal only while the category holds no more than the limit of 100.
        assertEquals(category.getNimgs(), inCategory.size());
        assertNotNull(inCategory.get(0).getImg());
        assertEquals(total, service(IApiService.class).getWallpapers(query("order", "hot", "limit", "100"))
                .blockingFirst().getData().getVertical().size());
        assertFalse(common.getHotTag().blockingFirst().getData().getKeyword().get(0).getItems().isEmpty());
    }

    // search group and avatar search: results match the key, an unknown key finds nothing
    @Test
    public void searchFindsWhatMatchesTheKey() {
        CommonService common = service(CommonService.class);
        WallpaperCategory stars = null;
        for (WallpaperCategory category : common.getWallpaperCategory().blockingFirst().getData().getCategory()) {
            // The loop keeps the last match; with no category of that name stars stays null and
            // getId below throws.
            if (category.getName().equals("星空")) {
                stars = category;
            }
        }
        List<String> found = ids(common.searchWallpaper("星空", query("limit", "100")).blockingFirst().getData().getVertical());
        List<String> inStars = ids(common.getWallpapers(stars.getId(), query("limit", "100")).blockingFirst().getData().getVertical());
        assertTrue(found.containsAll(inStars));
        // Search must find all of that category and strictly more, such as wallpapers matched by
        // name outside it.
        assertTrue(found.size() > inStars.size());
        // An unknown key returns an empty list even with no paging keys.
        assertTrue(common.searchWallpaper("无此壁纸", query()).blockingFirst().getData().getVertical().isEmpty());

        List<Avatar> avatars = service(IApiService.class).searchAvatar("情侣", query("limit", "100")).blockingFirst().getData().getAvatar();
        assertFalse(avatars.isEmpty());
        for (Avatar avatar : avatars) {
            // A result may match on either name or desc.
            assertTrue(avatar.getName().contains("情侣") || avatar.getDesc().contains("情侣"));
        }
    }

    // vip group: price list and pay signing; a sign makes no one VIP, an unknown user is refused
    @Test
    public void vipGroupListsPricesAndSignsWithoutGrantingVip() {
        PurchaseService purchase = service(PurchaseService.class);
        List<PriceBean> prices = purchase.loadPrices(query("platform", "android")).blockingFirst().getData();
        assertFalse(prices.isEmpty());
        PriceBean price = prices.get(0);
        assertFalse(price.getPrice().isEmpty());

        // A random openId gives a new user with no VIP and no binding.
        String openId = "vip-" + UUID.randomUUID();
        login(openId);
        BaseResult<WxSignRespBean> wx = purchase.wxSign(query("price_id", price.getId(), "openid", openId)).blockingFirst();
        // Code 0 means success throughout these tests.
        assertEquals(0, wx.getCode());
        assertFalse(wx.getData().getSign().isEmpty());
        BaseResult<String> ali = purchase.aliSign(query("price_id", price.getId(), "openid", openId, "subject", "VIP")).blockingFirst();
        assertTrue(ali.getData().contains("sign="));
        // Logging in again after both signs still asserts non-VIP, so signing alone grants
        // nothing.
        login(openId);

        // An openId that never logged in is refused with a non-zero code, null data and a message.
        BaseResult<WxSignRespBean> unknown = purchase.wxSign(query("price_id", price.getId(), "openid", "nobody-" + UUID.randomUUID())).blockingFirst();
        assertNotEquals(0, unknown.getCode());
        assertNull(unknown.getData());
        assertFalse(unknown.getMsg().isEmpty());
    }

    // phone binding: a wrong picture captcha or SMS code is refused, the right ones bind the phone
    @Test
    public void phoneBindingChecksCaptchaThenSmsCode() {
        UserService users = service(UserService.class);
        String openId = "bind-" + UUID.randomUUID();
        login(openId);
        // Builds an 11-digit number from the openId: floorMod keeps the value non-negative and
        // %08d pads it, e.g. a hash of -5 gives 99999995 and tel "13999999995".
        String tel = String.format("139%08d", Math.floorMod(openId.hashCode(), 100_000_000));

        PictureCaptcha captcha = users.getPictureCaptcha().blockingFirst().getRes();
        assertTrue(captcha.getImg().length() > 0);
        // Changes only the first character: "1" becomes "2" and anything else becomes "1", e.g.
        // "1234" to "2234" and "5678" to "1678", so it always differs from the right captcha.
        String wrong = (Screens.server().lastCaptcha().charAt(0) == '1' ? "2" : "1") + Screens.server().lastCaptcha().substring(1);
        assertNotEquals(0, users.getSmsCodeCaptcha(tel, captcha.getId(), wrong).blockingFirst().getCode());
        // A refused captcha must send no SMS code.
        assertNull(Screens.server().lastSmsCode(tel));
        // A fresh captcha is fetched before the right answer, and lastCaptcha now gives that one's
        // answer.
        captcha = users.getPictureCaptcha().blockingFirst().getRes();
        assertEquals(0, users.getSmsCodeCaptcha(tel, captcha.getId(), Screens.server().lastCaptcha()).blockingFirst().getCode());

        String sms = Screens.server().lastSmsCode(tel);
        // Same first-character change as for the captcha, so the wrong code always differs.
        String wrongSms = (sms.charAt(0) == '1' ? "2" : "1") + sms.substring(1);
        assertNotEquals(0, users.bindPhone(openId, tel, wrongSms).blockingFirst().getCode());
        // A wrong code leaves the user unbound.
        assertFalse(users.checkBindStatus(openId).blockingFirst().getRes().getBind());
        assertEquals(0, users.bindPhone(openId, tel, sms).blockingFirst().getCode());
        BindStatus status = users.checkBindStatus(openId).blockingFirst().getRes();
        assertTrue(status.getBind());
        // The server returns only the last four digits, e.g. "13912345678" gives "5678".
        assertEquals(tel.substring(7), status.getTel());
    }

    // favourites per uid: add, list, delete; deleting twice or an unknown uid is refused
    @Test
    public void favouritesAddListAndDeletePerUser() {
        UserService users = service(UserService.class);
        String uid = login("fav-" + UUID.randomUUID());
        List<String> avatarIds = ids(avatars("limit", "2"));
        String wallpaperId = ids(service(CommonService.class).getWallpapers(query("limit", "1")).blockingFirst().getData().getVertical()).get(0);

        // Several avatar ids go in one call, joined with commas.
        assertEquals(0, users.postProfileCollect(uid, String.join(",", avatarIds), "avatar").blockingFirst().getCode());
        assertEquals(0, users.postProfileCollect(uid, wallpaperId, "wallpaper").blockingFirst().getCode());
        JsonObject favourites = users.getProfileCollect(uid).blockingFirst().getData();
        // Avatars are compared as sets, since their order is not part of the contract.
        assertEquals(new HashSet<>(avatarIds), new HashSet<>(ids(favourites.get("avatar"))));
        assertEquals(List.of(wallpaperId), ids(favourites.get("wallpaper")));

        assertEquals(0, users.deleteProfileCollect(uid, avatarIds.get(0), "avatar").blockingFirst().getCode());
        // Deleting the same favourite a second time is refused.
        assertNotEquals(0, users.deleteProfileCollect(uid, avatarIds.get(0), "avatar").blockingFirst().getCode());
        assertEquals(List.of(avatarIds.get(1)), ids(users.getProfileCollect(uid).blockingFirst().getData().get("avatar")));
        // A newly logged-in user has no avatar favourites, so lists are kept per uid.
        assertTrue(ids(users.getProfileCollect(login("fav-" + UUID.randomUUID())).blockingFirst().getData().get("avatar")).isEmpty());
        // An unknown uid gets a non-zero code.
        assertNotEquals(0, users.getProfileCollect("no-such-uid").blockingFirst().getCode());
    }
}
