/*
 * Checks what LongSdk hands the engine from AdjustMgr: the Adjust id, which also serves as the
 * unique id, and the channel and campaign. These come from the Facebook install referrer when it
 * parses and otherwise from Adjust's own network and campaign. They are filled only once the main
 * looper runs Adjust's posted answer.
 */
package com.nortatro.triple.match.legend.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/** Ids and attribution as the engine reads them, and AdjustMgr's rules for the attribution. */
public class AttributionTest extends AppTest {

    /**
     * A fresh AdjustMgr rereads the data as changed by data(), and idle delivers the attribution
     * that Adjust posts to the main looper.
     */
    private void restartAdjustMgr() throws Exception {
        setStatic(AdjustMgr.class, "instance", null);
        AdjustMgr.getInstance().init(activity);
        idle();
    }

    @Test
    public void idsAndAttributionWithFacebookReferrerWinning() throws Exception {
        assertNotEquals("", LongSdk.GetAdjustId());
        assertEquals(LongSdk.GetAdjustId(), LongSdk.getUniqueId());
        assertEquals("instagram", LongSdk.GetPlayerChannelInfomation());
        assertEquals("FB Spring", LongSdk.GetPlayerCampaignInformation());

        // With the singleton cleared, a new AdjustMgr knows nothing, and even after init the
        // fields stay empty until idle runs the posted answer.
        setStatic(AdjustMgr.class, "instance", null);
        assertEquals("", LongSdk.GetPlayerChannelInfomation());
        AdjustMgr.getInstance().init(activity);
        assertEquals("", LongSdk.GetPlayerCampaignInformation());
        idle();
        assertEquals("instagram", LongSdk.GetPlayerChannelInfomation());
    }

    @Test
    public void adjustFieldsAnswerWhereTheReferrerLacksThem() {
        AdjustMgr adjust = AdjustMgr.getInstance();
        assertEquals("Group A", adjust.getAttribution("user_adgroup"));
        assertEquals("Video 1", adjust.getAttribution("user_creative"));
        assertEquals("ab12cd", adjust.getAttribution("user_tracktoken"));
        assertEquals("cpi", adjust.getAttribution("costType"));
        assertEquals("0.35", adjust.getAttribution("costAmount"));
        assertEquals("USD", adjust.getAttribution("costCurrency"));
        // Keys with no matching field, the empty key included, give an empty string rather than
        // null.
        assertEquals("", adjust.getAttribution("user_unknown"));
        assertEquals("", adjust.getAttribution(""));
    }

    @Test
    public void invalidReferrerLeavesAdjustsOwnFields() throws Exception {
        data("adjust.fbInstallReferrer", "not json");
        data("adjust.costAmount", null);
        restartAdjustMgr();
        assertEquals("Google Ads UAC", LongSdk.GetPlayerChannelInfomation());
        assertEquals("Spring Launch", LongSdk.GetPlayerCampaignInformation());
        // A null cost amount reads as an empty string.
        assertEquals("", AdjustMgr.getInstance().getAttribution("costAmount"));
    }
}
