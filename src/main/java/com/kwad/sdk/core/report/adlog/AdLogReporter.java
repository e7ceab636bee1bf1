/*
 * Builds log events for live-stream ads and queues them through ReportQueue. Each report method
 * starts from buildBaseParams at the template's show position, adds adLogStr from
 * mLiveInfo.shennongjiaLog plus its own keys, and enqueues an AdLogEvent with a fixed event id.
 * The event is enqueued only when that log string is non-null and non-empty; otherwise nothing is
 * sent. Many tap and click methods share event 141 and differ only by elementType. Every report
 * method reads adTemplate.mLiveInfo, so a null template or null live info throws.
 */
package com.kwad.sdk.core.report.adlog;

import com.kwad.sdk.core.report.AdLogEvent;
import com.kwad.sdk.core.report.ReportQueue;
import com.kwad.sdk.core.response.helper.ContentInfoHelper;
import com.kwad.sdk.core.response.model.AdTemplate;
import com.kwad.sdk.live.mode.LiveInfoHelper;

import java.util.HashMap;
import java.util.Map;

public class AdLogReporter {
    /**
     * Shared keys for every event. position is shifted from 0-based to 1-based, so show position 0
     * is logged as 1, and adBusinessType is always 2. Keys put later by callers overwrite these in
     * the HashMap.
     */
    public static Map<String, Object> buildBaseParams(AdTemplate adTemplate, int position) {
        Map<String, Object> params = new HashMap<>();

        params.put("liveStreamId", LiveInfoHelper.getLiveStreamId(adTemplate.mLiveInfo));
        params.put("authorId", LiveInfoHelper.getAuthorId(adTemplate));
        params.put("position", position + 1);
        params.put("adBusinessType", 2);
        params.put("contentStyle", ContentInfoHelper.getContentStyle(adTemplate));
        params.put("contentSubType", ContentInfoHelper.getContentSubType(adTemplate));

        return params;
    }

    /**
     * Event 60. adLogStr is added only inside the check, since the event is dropped otherwise.
     */
    public static void reportLiveLog(AdTemplate adTemplate) {
        Map<String, Object> params = buildBaseParams(adTemplate, adTemplate.getShowPosition());
        if (adTemplate.mLiveInfo.shennongjiaLog != null && !"".equals(adTemplate.mLiveInfo.shennongjiaLog)) {
            params.put("adLogStr", adTemplate.mLiveInfo.shennongjiaLog);
            ReportQueue.report(new AdLogEvent(60L, adTemplate, params));
        }
    }

    /**
     * Maps exact play milestones to event ids: 3000 ms to 62, 30000 to 798, 60000 to 63 and 200000
     * to 65. Any other value, 14000 included, keeps id 0, so a 5000 ms call is still enqueued with
     * event 0 when the log string is present.
     */
    public static void reportPlayDuration(AdTemplate adTemplate, long millisecond) {
        Map<String, Object> params = buildBaseParams(adTemplate, adTemplate.getShowPosition());
        params.put("adLogStr", adTemplate.mLiveInfo.shennongjiaLog);
        long eventId = 0;
        if (millisecond == 3000) {
            eventId = 62;
        } else if (millisecond == 60000) {
            eventId = 63;
        } else if (millisecond == 14000) {
            eventId = 0;
        } else if (millisecond == 200000) {
            eventId = 65;
        } else if (millisecond == 30000) {
            eventId = 798;
        }
        if (adTemplate.mLiveInfo.shennongjiaLog != null && !"".equals(adTemplate.mLiveInfo.shennongjiaLog)) {
            ReportQueue.report(new AdLogEvent(eventId, adTemplate, params));
        }
    }

    /**
     * Event 67. playedSeconds is logged exactly as passed, together with itemCloseType.
     */
    public static void reportPlayProgress(AdTemplate adTemplate, long playedSeconds, int itemCloseType) {
        Map<String, Object> params = buildBaseParams(adTemplate, adTemplate.getShowPosition());
        params.put("adLogStr", adTemplate.mLiveInfo.shennongjiaLog);
        params.put("playedSeconds", playedSeconds);
        params.put("itemCloseType", itemCloseType);
        if (adTemplate.mLiveInfo.shennongjiaLog != null && !"".equals(adTemplate.mLiveInfo.shennongjiaLog)) {
            ReportQueue.report(new AdLogEvent(67, adTemplate, params));
        }
    }

    /**
     * Event 141 with elementType 141 and the tapped item id.
     */
    public static void reportElementTap(AdTemplate adTemplate, String itemId) {
        Map<String, Object> params = buildBaseParams(adTemplate, adTemplate.getShowPosition());
        params.put("elementType", 141);
        params.put("itemId", itemId);
        params.put("adLogStr", adTemplate.mLiveInfo.shennongjiaLog);
        if (adTemplate.mLiveInfo.shennongjiaLog != null && !"".equals(adTemplate.mLiveInfo.shennongjiaLog)) {
            ReportQueue.report(new AdLogEvent(141, adTemplate, params));
        }
    }

    /**
     * Event 141 with no elementType of its own. Extras are added last, so they override base keys
     * and adLogStr with the same names, and a null extras map throws.
     */
    public static void reportClick(AdTemplate adTemplate, Map<String, Object> extraParams) {
        Map<String, Object> params = buildBaseParams(adTemplate, adTemplate.getShowPosition());
        params.put("adLogStr", adTemplate.mLiveInfo.shennongjiaLog);
        params.putAll(extraParams);
        if (adTemplate.mLiveInfo.shennongjiaLog != null && !"".equals(adTemplate.mLiveInfo.shennongjiaLog)) {
            ReportQueue.report(new AdLogEvent(141, adTemplate, params));
        }
    }

    /**
     * Event 281 with base params and adLogStr only.
     */
    public static void reportCartButtonShow(AdTemplate adTemplate) {
        Map<String, Object> params = buildBaseParams(adTemplate, adTemplate.getShowPosition());
        params.put("adLogStr", adTemplate.mLiveInfo.shennongjiaLog);
        if (adTemplate.mLiveInfo.shennongjiaLog != null && !"".equals(adTemplate.mLiveInfo.shennongjiaLog)) {
            ReportQueue.report(new AdLogEvent(281, adTemplate, params));
        }
    }

    public static void reportPlayedTime(AdTemplate adTemplate, long millisecond) {
        Map<String, Object> params = buildBaseParams(adTemplate, adTemplate.getShowPosition());
        params.put("adLogStr", adTemplate.mLiveInfo.shennongjiaLog);
        // The key is playedSeconds, so the millisecond argument is converted to seconds.
        params.put("playedSeconds", millisecond / 1000);
        if (adTemplate.mLiveInfo.shennongjiaLog != null && !"".equals(adTemplate.mLiveInfo.shennongjiaLog)) {
            ReportQueue.report(new AdLogEvent(66, adTemplate, params));
        }
    }

    /**
     * Event 141 with elementType 142 and the item id.
     */
    public static void reportCardTap(AdTemplate adTemplate, String itemId) {
        Map<String, Object> params = buildBaseParams(adTemplate, adTemplate.getShowPosition());
        params.put("elementType", 142);
        params.put("itemId", itemId);
        params.put("adLogStr", adTemplate.mLiveInfo.shennongjiaLog);
        if (adTemplate.mLiveInfo.shennongjiaLog != null && !"".equals(adTemplate.mLiveInfo.shennongjiaLog)) {
            ReportQueue.report(new AdLogEvent(141, adTemplate, params));
        }
    }

    public static void reportGoodsItemShow(AdTemplate adTemplate, Map<String, Object> extraParams) {
        Map<String, Object> params = buildBaseParams(adTemplate, adTemplate.getShowPosition());
        params.put("adLogStr", adTemplate.mLiveInfo.shennongjiaLog);
        // As in reportClick, extras override base keys and a null map throws. Event 285.
        params.putAll(extraParams);
        if (adTemplate.mLiveInfo.shennongjiaLog != null && !"".equals(adTemplate.mLiveInfo.shennongjiaLog)) {
            ReportQueue.report(new AdLogEvent(285, adTemplate, params));
        }
    }

    /**
     * Event 307 with base params and adLogStr only.
     */
    public static void reportCartButtonClick(AdTemplate adTemplate) {
        Map<String, Object> params = buildBaseParams(adTemplate, adTemplate.getShowPosition());
        params.put("adLogStr", adTemplate.mLiveInfo.shennongjiaLog);
        if (adTemplate.mLiveInfo.shennongjiaLog != null && !"".equals(adTemplate.mLiveInfo.shennongjiaLog)) {
            ReportQueue.report(new AdLogEvent(307, adTemplate, params));
        }
    }

    /**
     * Event 141 with elementType 145 and the item id.
     */
    public static void reportEndCardTap(AdTemplate adTemplate, String itemId) {
        Map<String, Object> params = buildBaseParams(adTemplate, adTemplate.getShowPosition());
        params.put("elementType", 145);
        params.put("itemId", itemId);
        params.put("adLogStr", adTemplate.mLiveInfo.shennongjiaLog);
        if (adTemplate.mLiveInfo.shennongjiaLog != null && !"".equals(adTemplate.mLiveInfo.shennongjiaLog)) {
            ReportQueue.report(new AdLogEvent(141, adTemplate, params));
        }
    }

    /**
     * Event 141. elementType 136 is put before the extras, so extras carrying elementType replace
     * it.
     */
    public static void reportGoodsItemClick(AdTemplate adTemplate, Map<String, Object> extraParams) {
        Map<String, Object> params = buildBaseParams(adTemplate, adTemplate.getShowPosition());
        params.put("adLogStr", adTemplate.mLiveInfo.shennongjiaLog);
        params.put("elementType", 136);
        params.putAll(extraParams);
        if (adTemplate.mLiveInfo.shennongjiaLog != null && !"".equals(adTemplate.mLiveInfo.shennongjiaLog)) {
            ReportQueue.report(new AdLogEvent(141, adTemplate, params));
        }
    }

    public static void reportGoodsCardShow(AdTemplate adTemplate) {
        Map<String, Object> params = buildBaseParams(adTemplate, adTemplate.getShowPosition());
        // The show event uses elementType 137 with event 140. reportGoodsCardClick sends the same
        // elementType under event 141, so only the event id separates the two.
        params.put("elementType", 137);
        params.put("adLogStr", adTemplate.mLiveInfo.shennongjiaLog);
        if (adTemplate.mLiveInfo.shennongjiaLog != null && !"".equals(adTemplate.mLiveInfo.shennongjiaLog)) {
            ReportQueue.report(new AdLogEvent(140, adTemplate, params));
        }
    }

    /**
     * Event 141 with elementType 146 and the item id.
     */
    public static void reportCardItemTap(AdTemplate adTemplate, String itemId) {
        Map<String, Object> params = buildBaseParams(adTemplate, adTemplate.getShowPosition());
        params.put("elementType", 146);
        params.put("itemId", itemId);
        params.put("adLogStr", adTemplate.mLiveInfo.shennongjiaLog);
        if (adTemplate.mLiveInfo.shennongjiaLog != null && !"".equals(adTemplate.mLiveInfo.shennongjiaLog)) {
            ReportQueue.report(new AdLogEvent(141, adTemplate, params));
        }
    }

    public static void reportGoodsCardClick(AdTemplate adTemplate) {
        Map<String, Object> params = buildBaseParams(adTemplate, adTemplate.getShowPosition());
        params.put("elementType", 137);
        params.put("adLogStr", adTemplate.mLiveInfo.shennongjiaLog);
        if (adTemplate.mLiveInfo.shennongjiaLog != null && !"".equals(adTemplate.mLiveInfo.shennongjiaLog)) {
            ReportQueue.report(new AdLogEvent(141, adTemplate, params));
        }
    }

    /**
     * Event 141 with elementType 147 and the item id.
     */
    public static void reportCardItemClick(AdTemplate adTemplate, String itemId) {
        Map<String, Object> params = buildBaseParams(adTemplate, adTemplate.getShowPosition());
        params.put("elementType", 147);
        params.put("itemId", itemId);
        params.put("adLogStr", adTemplate.mLiveInfo.shennongjiaLog);
        if (adTemplate.mLiveInfo.shennongjiaLog != null && !"".equals(adTemplate.mLiveInfo.shennongjiaLog)) {
            ReportQueue.report(new AdLogEvent(141, adTemplate, params));
        }
    }

    /**
     * Event 282 with base params and adLogStr only.
     */
    public static void reportPageStay(AdTemplate adTemplate) {
        Map<String, Object> params = buildBaseParams(adTemplate, adTemplate.getShowPosition());
        params.put("adLogStr", adTemplate.mLiveInfo.shennongjiaLog);
        if (adTemplate.mLiveInfo.shennongjiaLog != null && !"".equals(adTemplate.mLiveInfo.shennongjiaLog)) {
            ReportQueue.report(new AdLogEvent(282, adTemplate, params));
        }
    }

    /**
     * Event 141 with elementType 148 and the item id.
     */
    public static void reportPageItemTap(AdTemplate adTemplate, String itemId) {
        Map<String, Object> params = buildBaseParams(adTemplate, adTemplate.getShowPosition());
        params.put("elementType", 148);
        params.put("itemId", itemId);
        params.put("adLogStr", adTemplate.mLiveInfo.shennongjiaLog);
        if (adTemplate.mLiveInfo.shennongjiaLog != null && !"".equals(adTemplate.mLiveInfo.shennongjiaLog)) {
            ReportQueue.report(new AdLogEvent(141, adTemplate, params));
        }
    }

    /**
     * Event 303 with base params and adLogStr only.
     */
    public static void reportFeedback(AdTemplate adTemplate) {
        Map<String, Object> params = buildBaseParams(adTemplate, adTemplate.getShowPosition());
        params.put("adLogStr", adTemplate.mLiveInfo.shennongjiaLog);
        if (adTemplate.mLiveInfo.shennongjiaLog != null && !"".equals(adTemplate.mLiveInfo.shennongjiaLog)) {
            ReportQueue.report(new AdLogEvent(303, adTemplate, params));
        }
    }
}
